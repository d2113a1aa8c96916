package com.evladex.go.ehr.attnd.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address attendance may be kept from: an address or a prefix ending with '*'.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndAccessAllowIpModel {

	private Long id;
	private String ip;
	private String description;
}
