package com.evladex.go.dashboard.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The gadget asked for does not exist.
 */
public class NotFoundGadgetException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundGadgetException(String message) {
		super(message);
	}
}
