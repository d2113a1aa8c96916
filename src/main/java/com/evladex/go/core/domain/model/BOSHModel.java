package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A chat session the program opened at the chat server's BOSH address for the user: the client
 * attaches to it with sid and the next request id rid.
 */
@Getter
@Setter
@NoArgsConstructor
public class BOSHModel {

	private String boshUrl;

	private String domain;

	private String jid;

	private String sid;

	private long rid;

	/** Seconds the server holds a request open. */
	private int wait;
}
