package com.evladex.go.payment.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the payment page needs: the company, the admin who pays, where to pay, and the billing
 * state the payment service reports (PAID or UNPAID).
 */
@Getter
@Setter
@NoArgsConstructor
public class MetaModel {

	private String companyUuid;

	private String companyName;

	private String siteUrl;

	private Long userId;

	private String userName;

	private String email;

	private String paymentUrl;

	private String status;
}
