package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The company has an official document sender of that name already; answered with 400.
 */
public class DuplicatedOfficialSenderName extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedOfficialSenderName(String message) {
		super(message);
	}
}
