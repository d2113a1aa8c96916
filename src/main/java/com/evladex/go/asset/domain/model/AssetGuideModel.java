package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The guide an asset gives its users.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetGuideModel {

	private Long assetId;

	private String guide;
}
