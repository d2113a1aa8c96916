package com.evladex.go.core.shiro;

import org.apache.shiro.authc.UsernamePasswordToken;

import lombok.Getter;

/**
 * A login id and password within one company.
 */
@Getter
public class CompanyUsernamePasswordToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	private final Long companyId;

	/** Signed in by a checked sign-in token, not by password. */
	private final boolean trusted;

	public CompanyUsernamePasswordToken(String username, String password, Long companyId) {
		this(username, password, companyId, false);
	}

	private CompanyUsernamePasswordToken(String username, String password, Long companyId, boolean trusted) {
		super(username, password);
		this.companyId = companyId;
		this.trusted = trusted;
	}

	public static CompanyUsernamePasswordToken trusted(String username, Long companyId) {
		return new CompanyUsernamePasswordToken(username, "", companyId, true);
	}
}
