package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether the user keeps the asset (its manager or the site admin).
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetManagableModel {

	private Long assetId;

	private boolean managable;
}
