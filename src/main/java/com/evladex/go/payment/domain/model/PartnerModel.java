package com.evladex.go.payment.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whom the session's company buys the service from.
 */
@Getter
@Setter
@NoArgsConstructor
public class PartnerModel {

	private String name;

	private String phone;

	private String email;

	private String homepage;
}
