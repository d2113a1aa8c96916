package com.evladex.go.asset.domain.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of an asset, with its attributes' values (name to value).
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetItemModel {

	private Long id;

	private Long assetId;

	private String name;

	private int sortOrder;

	private boolean visible = true;

	/** AVAILABLE or RENTED. */
	private String rentStatus;

	private Map<String, String> properties = new HashMap<>();
}
