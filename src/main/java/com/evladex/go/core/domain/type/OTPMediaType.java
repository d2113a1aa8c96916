package com.evladex.go.core.domain.type;

/**
 * How an admin receives the one-time password: from an authenticator app, or by mail.
 */
public enum OTPMediaType {
	APP, MAIL
}
