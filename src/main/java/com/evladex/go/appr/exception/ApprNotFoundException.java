package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * An approval form, folder, line or rule that is not there (or not the company's); answered with 404.
 */
public class ApprNotFoundException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public ApprNotFoundException(String message) {
		super(message);
	}
}
