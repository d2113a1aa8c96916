package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The company has no USERGROUP code of that code.
 */
public class UnavailableUserGroupCodeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public UnavailableUserGroupCodeException() {
		super("no such user group code");
	}
}
