package com.evladex.go.store.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The data a product receives to sign the user on: who, from which site, and a token the store can check back.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreApplyApiModel {

	private Long storeProductId;

	private String productCode;

	private String ssoUrl;

	private String companyUuid;

	private String companyName;

	private String siteUrl;

	private String loginId;

	private String userName;

	private String email;

	private String apiToken;

	private Date expiresAt;
}
