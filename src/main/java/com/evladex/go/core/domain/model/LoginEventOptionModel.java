package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sign-in result the access log may be filtered by: its value and label.
 */
@Getter
@Setter
@NoArgsConstructor
public class LoginEventOptionModel {

	private String value;
	private String label;

	public LoginEventOptionModel(String value, String label) {
		this.value = value;
		this.label = label;
	}
}
