package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;

/**
 * The attachment's file is gone from the attachment folder.
 */
public class NotFoundAttachFileException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundAttachFileException(String message) {
		super(message);
	}
}
