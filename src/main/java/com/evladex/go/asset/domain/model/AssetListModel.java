package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset as the lists show it, with how many items it has.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetListModel extends AssetSimpleModel {

	private String description;

	private int sortOrder;

	private int itemCount;
}
