package com.evladex.go.community.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A master of one of the community's boards cannot leave the community.
 */
public class AlreadyCommunityBoardMasterException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyCommunityBoardMasterException(String message) {
		super(message);
	}
}
