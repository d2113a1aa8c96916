package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where attendance may be checked from: when on, only the allowed addresses (an address or a prefix ending with '*').
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndIpConfigModel {

	private boolean use;

	private List<String> ips = new ArrayList<>();
}
