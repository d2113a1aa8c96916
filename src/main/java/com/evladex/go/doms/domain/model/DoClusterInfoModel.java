package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The cluster (system) as DOMS knows it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DoClusterInfoModel {

	private String systemUuid;

	private String name;
}
