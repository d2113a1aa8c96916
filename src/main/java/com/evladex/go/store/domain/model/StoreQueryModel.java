package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Filters of a product listing, bound from query parameters.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreQueryModel {

	/** Part of the product's name or code. */
	private String keyword;

	private String category;
}
