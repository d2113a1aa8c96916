package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A form folder that still holds forms or folders is not deleted; answered with 400.
 */
public class ApprFolderDeleteException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ApprFolderDeleteException(String message) {
		super(message);
	}
}
