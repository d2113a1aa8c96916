package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of the system: its host id, name and address.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleHostV1Model {

	private String hostId;

	private String hostName;

	private String address;
}
