package com.evladex.go.asset.domain.model;

import lombok.NoArgsConstructor;

/**
 * The attributes an asset's reservations ask for.
 */
@NoArgsConstructor
public class AssetReservationAttributeModel extends AssetItemAttributeModel {
}
