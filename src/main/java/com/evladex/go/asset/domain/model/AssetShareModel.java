package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset shared in a company group.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetShareModel {

	private Long id;

	private Long companyGroupId;

	private Long assetId;

	private String assetName;

	private Long companyId;
}
