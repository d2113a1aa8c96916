package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's application for a product: registration, cancel or SSO.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreApplyWebModel {

	private Long storeProductId;
}
