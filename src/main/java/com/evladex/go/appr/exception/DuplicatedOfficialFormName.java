package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The company has an official document form of that name already; answered with 400.
 */
public class DuplicatedOfficialFormName extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedOfficialFormName(String message) {
		super(message);
	}
}
