package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The service-wide store setting: whether the store is open to the companies.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreServiceConfigModel {

	private boolean use;

	public StoreServiceConfigModel(boolean use) {
		this.use = use;
	}
}
