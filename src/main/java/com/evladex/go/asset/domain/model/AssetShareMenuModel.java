package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset another company of the group shares, as the menu shows it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetShareMenuModel extends AssetMenuModel {

	private Long companyId;
}
