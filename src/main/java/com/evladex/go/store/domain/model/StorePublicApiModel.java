package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A call of the app store: its key (checked by StoreAccessFilter), and an application's result or a token to check.
 */
@Getter
@Setter
@NoArgsConstructor
public class StorePublicApiModel {

	private String key;

	/** The store's id of the application. */
	private String applyId;

	/** APPROVED or REJECTED. */
	private String result;

	private String message;

	private String apiToken;
}
