package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The names of an item and of its asset.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetItemTitleModel {

	private Long assetId;

	private String assetName;

	private Long itemId;

	private String itemName;
}
