package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An attribute that an asset's items have, or that its reservations ask for.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetAttributeModel {

	private String name;

	/** How the value is given, e.g. text or number. */
	private String type;

	private boolean required;
}
