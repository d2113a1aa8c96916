/*
 * Sort order, each direction paired with its lowercase keyword.
 */
package com.evladex.go.mail.sort;

public enum SortDirection {

	ASCE("asc"), DESC("desc");

	private final String value;

	SortDirection(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
