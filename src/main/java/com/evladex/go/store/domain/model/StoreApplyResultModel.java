package com.evladex.go.store.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the store answered to an application, and the registration's state after it.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreApplyResultModel {

	private Long registrationId;

	private String productCode;

	/** A StoreRegistration.Status name, e.g. UNPAID while the store waits for the payment. */
	private String status;

	private String paymentUrl;

	private String message;
}
