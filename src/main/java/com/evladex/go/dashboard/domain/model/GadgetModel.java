package com.evladex.go.dashboard.domain.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A gadget with its spec. As a request: its dashboard and spec (new), its box and place there,
 * its options.
 */
@Getter
@Setter
@NoArgsConstructor
public class GadgetModel {

	private Long id;

	private Long dashboardId;

	private Long specId;

	private Integer boxNumber;

	private Integer boxOrder;

	private Map<String, Object> options = new HashMap<>();

	private GadgetSpecModel spec;
}
