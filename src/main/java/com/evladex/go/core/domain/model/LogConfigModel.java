package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The log level to set (or read) on a host's service (admin or user).
 */
@Getter
@Setter
@NoArgsConstructor
public class LogConfigModel {

	private String hostName;
	private String serviceType;
	private String logLevel;
}
