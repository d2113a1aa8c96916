/*
 * Carries the item attributes of one asset; the reservation attribute model reuses it by extending
 * it.
 */
package com.evladex.go.asset.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The attributes an asset's items have.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetItemAttributeModel {

	private Long assetId;

	private List<AssetAttributeModel> attributes = new ArrayList<>();
}
