package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A kind of sign-in address (internal network or outside) the access log may be filtered by.
 */
@Getter
@Setter
@NoArgsConstructor
public class AccuracyOptionModel {

	private String value;
	private String label;

	public AccuracyOptionModel(String value, String label) {
		this.value = value;
		this.label = label;
	}
}
