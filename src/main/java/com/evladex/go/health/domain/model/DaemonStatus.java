package com.evladex.go.health.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a server the program depends on answered a health check, and how fast.
 */
@Getter
@Setter
@NoArgsConstructor
public class DaemonStatus {

	public static final String UP = "UP";
	public static final String DOWN = "DOWN";

	private String name;

	private String host;

	private int port;

	private String status;

	private String message;

	private long elapsedMillis;

	public DaemonStatus(String name, String host, int port) {
		this.name = name;
		this.host = host;
		this.port = port;
	}
}
