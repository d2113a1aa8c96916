package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A reservation with the names of its asset and item.
 */
@Getter
@Setter
@NoArgsConstructor
public class MyAssetReservationModel extends AssetReservationModel {

	private String assetName;

	private String itemName;
}
