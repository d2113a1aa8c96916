/*
 * Holds the short asset fields that the list, menu and full asset models inherit.
 */
package com.evladex.go.asset.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset in short.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetSimpleModel {

	private Long id;

	private String name;

	private boolean rental;

	private boolean refCalendar;
}
