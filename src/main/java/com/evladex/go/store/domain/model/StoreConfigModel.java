package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A named store setting of the session's company.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreConfigModel {

	private String name;

	private String value;

	public StoreConfigModel(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
