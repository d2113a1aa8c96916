package com.evladex.go.asset.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset of a company (meeting rooms, cars, projectors...): its items are reserved for times, or
 * for a rental asset taken and given back. Its managers and the site admin keep it; its users (all
 * of the company when none are named) reserve its items.
 */
@Entity
@Table(name = "go_assets")
@Getter
@Setter
@NoArgsConstructor
public class Asset {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	@Column(length = 1000)
	private String description;

	/** Its items are rented (taken now, given back later) rather than reserved. */
	private boolean rental;

	/** Each reservation is also an event of the reserver's calendar. */
	private boolean refCalendar;

	@Column(length = 4000)
	private String guide;

	/** The attributes its items have, as JSON (a list of AssetAttributeModel). */
	@Column(length = 4000)
	private String itemAttributes;

	/** The attributes a reservation asks for, as JSON (a list of AssetAttributeModel). */
	@Column(length = 4000)
	private String reservationAttributes;

	private int sortOrder;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_asset_managers", joinColumns = @JoinColumn(name = "assetId"))
	@Column(name = "userId")
	private Set<Long> managerIds = new HashSet<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_asset_users", joinColumns = @JoinColumn(name = "assetId"))
	@Column(name = "userId")
	private Set<Long> userIds = new HashSet<>();

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/** Whether an item of a rental asset is out. */
	public enum RentStatus {
		AVAILABLE, RENTED
	}
}
