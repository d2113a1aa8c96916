package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * No follow link has the given id; answered with 404.
 */
public class NotFoundFollowLinkException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundFollowLinkException(String message) {
		super(message);
	}
}
