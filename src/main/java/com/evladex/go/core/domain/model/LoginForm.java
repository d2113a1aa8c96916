package com.evladex.go.core.domain.model;

import com.evladex.go.core.ClientType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sign-in request: login id and password within a company, from a client.
 */
@Getter
@Setter
@NoArgsConstructor
public class LoginForm {

	private String username;

	private String password;

	/** The company (site); found from the request's host name when absent. */
	private Long companyId;

	private ClientType clientType = ClientType.BROWSER;

	private String captcha;
}
