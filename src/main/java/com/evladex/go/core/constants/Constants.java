package com.evladex.go.core.constants;

/**
 * Constants shared across modules.
 */
public final class Constants {

	/** Role of the system administrator, who may act on every company. */
	public static final String ROLE_NAME_SYSTEM_ADMIN = "ROLE_SYSTEM_ADMIN";

	/** Role of a company (domain) administrator. */
	public static final String ROLE_NAME_DOMAIN_ADMIN = "ROLE_DOMAIN_ADMIN";

	private Constants() {
	}
}
