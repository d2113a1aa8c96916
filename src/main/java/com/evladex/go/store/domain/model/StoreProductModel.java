package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A store product with its registration state for the session's company.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreProductModel {

	private Long id;

	private String code;

	private String name;

	private String category;

	private String description;

	private long price;

	private boolean sso;

	/** A StoreRegistration.Status name; NONE when never applied for. */
	private String status;

	/** Whether the company may use it now. */
	private boolean active;
}
