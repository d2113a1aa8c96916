package com.evladex.go.common.exception;

/**
 * A message key with its arguments, carried by a {@link BaseException} and resolved when the
 * response is built.
 */
public class ExceptionMessage {

	private final ExceptionMessageKey key;
	private final Object[] args;

	public ExceptionMessage(ExceptionMessageKey key, Object... args) {
		this.key = key;
		this.args = args;
	}

	public String getName() {
		return key.getName();
	}

	public String getMessageKey() {
		return key.getMessageKey();
	}

	public Object[] getArgs() {
		return args;
	}
}
