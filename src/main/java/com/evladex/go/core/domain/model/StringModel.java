package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A single string sent or received as {"str": ...}.
 */
@Getter
@Setter
@NoArgsConstructor
public class StringModel {

	private String str;

	public StringModel(String str) {
		this.str = str;
	}
}
