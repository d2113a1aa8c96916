package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The sign-in and sign-out settings in force for a company.
 */
@Getter
@Setter
@NoArgsConstructor
public class LogInOutConfigModel {

	private boolean captcha;
	/** Failed sign-ins before the account locks; 0 for no limit. */
	private int loginFailLimit;
	private boolean concurrentSessionRestrict;
	/** Where a signed-out user is sent; empty for the login page. */
	private String logoutUrl;
}
