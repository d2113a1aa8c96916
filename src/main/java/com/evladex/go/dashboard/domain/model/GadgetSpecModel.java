package com.evladex.go.dashboard.domain.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A gadget spec, also the content of its spec file: {"code": ..., "title": ..., "description":
 * ..., "options": {...}, "available": true}.
 */
@Getter
@Setter
@NoArgsConstructor
public class GadgetSpecModel {

	private Long id;

	private String code;

	private String title;

	private String description;

	private Map<String, Object> options = new HashMap<>();

	private boolean available = true;
}
