package com.evladex.go.common.exception;

/**
 * Keys of the error messages sent to clients. The name goes to the response's "name" field and
 * the message key is resolved through the messages bundle.
 */
public enum ExceptionMessageKey {

	BAD_REQUEST("bad.request", "common.bad.request"),
	UNAUTHENTICATED("unauthenticated", "common.unauthenticated"),
	UNAUTHORIZED("unauthorized", "common.unauthorized"),
	NOT_FOUND("not.found", "common.not.found"),
	REQUEST_TIMEOUT("request.timeout", "common.request.timeout"),
	LOCKED("locked", "common.locked"),
	LOGIN_DEVICE_BLOCKED("login.device.blocked", "common.login.device.blocked"),
	RESTRICTED_CONCURRENT_CONNECTION("restricted.concurrent.connection", "common.restricted.concurrent.connection"),
	INTERNAL_SERVER_ERROR("internal.server.error", "common.internal.error");

	private final String name;
	private final String messageKey;

	private ExceptionMessageKey(String name, String messageKey) {
		this.name = name;
		this.messageKey = messageKey;
	}

	public String getName() {
		return name;
	}

	public String getMessageKey() {
		return messageKey;
	}
}
