package com.evladex.go.asset.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One thing of an asset that is reserved or rented (a room, a car), with its attributes' values.
 */
@Entity
@Table(name = "go_asset_items")
@Getter
@Setter
@NoArgsConstructor
public class AssetItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long assetId;

	private String name;

	private int sortOrder;

	/** Shown to the users (and so reservable). */
	private boolean visible = true;

	@Enumerated(EnumType.STRING)
	private Asset.RentStatus rentStatus = Asset.RentStatus.AVAILABLE;

	/** The attributes' values, as JSON (name to value). */
	@Column(length = 4000)
	private String properties;

	private Date createdAt = new Date();
}
