package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Whether the alliance system is on, and the addresses allowed to call its API.
 */
@Getter
@AllArgsConstructor
public class AllianceSystemConfigModel {

	private final boolean allianceSystemOn;

	private final String[] allianceSystemIps;
}
