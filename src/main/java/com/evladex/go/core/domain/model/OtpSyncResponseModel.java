package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The current code mailed to an admin, and the server's time for clock checks.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpSyncResponseModel {

	private boolean sent;
	private String email;
	/** Epoch milliseconds. */
	private long serverTime;
}
