package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A kind of client the access log may be filtered by.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleClientOptionModel {

	private String value;
	private String label;

	public SimpleClientOptionModel(String value, String label) {
		this.value = value;
		this.label = label;
	}
}
