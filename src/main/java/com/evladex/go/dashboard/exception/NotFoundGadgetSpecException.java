package com.evladex.go.dashboard.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The gadget spec asked for (by id, or by the code of a spec file) does not exist.
 */
public class NotFoundGadgetSpecException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundGadgetSpecException(String message) {
		super(message);
	}
}
