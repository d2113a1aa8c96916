package com.evladex.go.asset.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset as the menus and gadgets show it, with its items.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetMenuModel extends AssetSimpleModel {

	private List<AssetItemModel> items = new ArrayList<>();
}
