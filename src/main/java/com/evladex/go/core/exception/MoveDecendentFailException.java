/*
 * A BadRequestException for moving a department beneath itself or one of its descendants. It takes
 * text or a message key with its arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * A department cannot move under itself or its descendants.
 */
public class MoveDecendentFailException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public MoveDecendentFailException(String message) {
		super(message);
	}

	public MoveDecendentFailException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
