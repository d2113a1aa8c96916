package com.evladex.go.asset.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset shared with the other companies of its company's group: their users reserve it too.
 */
@Entity
@Table(name = "go_asset_shares")
@Getter
@Setter
@NoArgsConstructor
public class AssetShare {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyGroupId;

	private Long assetId;

	private Long creatorId;

	private Date createdAt = new Date();
}
