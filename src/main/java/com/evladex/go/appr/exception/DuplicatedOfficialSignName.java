package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The company has an official document signature of that name already; answered with 400.
 */
public class DuplicatedOfficialSignName extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedOfficialSignName(String message) {
		super(message);
	}
}
