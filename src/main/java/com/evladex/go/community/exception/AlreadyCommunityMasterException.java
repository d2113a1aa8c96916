/*
 * Thrown by withdrawCommunity when the leaving member's row has type MASTER, whatever its state.
 */
package com.evladex.go.community.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A master cannot leave the community.
 */
public class AlreadyCommunityMasterException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyCommunityMasterException(String message) {
		super(message);
	}
}
