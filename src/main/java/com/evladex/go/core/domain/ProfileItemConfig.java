/*
 * Maps one row of go_profile_item_configs, holding a required company id and item name and two
 * flags for that item.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a site shows a profile item (e.g. "mobileNo"), and whether its users may change it.
 */
@Entity
@Table(name = "go_profile_item_configs")
@Getter
@Setter
@NoArgsConstructor
public class ProfileItemConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "item_name", nullable = false)
	private String itemName;

	/**
	 * Both flags default to true, so a freshly built config shows the item and lets users edit it
	 * until set otherwise.
	 */
	private boolean displayed = true;

	private boolean editable = true;

	private Date createdAt = new Date();
}
