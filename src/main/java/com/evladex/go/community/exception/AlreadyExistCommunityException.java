package com.evladex.go.community.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * Another community of the company has the name.
 */
public class AlreadyExistCommunityException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyExistCommunityException(String message) {
		super(message);
	}
}
