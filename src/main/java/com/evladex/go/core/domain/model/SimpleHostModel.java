package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The server host a client is connected to: its host id, name and address.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SimpleHostModel {

	private String hostId;
	private String hostName;
	private String hostAddress;
}
