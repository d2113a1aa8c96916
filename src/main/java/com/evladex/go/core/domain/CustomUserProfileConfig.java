/*
 * Maps one site-defined profile field to go_custom_profile_configs; CustomUserProfileValue rows
 * point at it by config_id to hold each user's value.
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
 * A profile field a site defines beyond the built-in ones.
 */
@Entity
@Table(name = "go_custom_profile_configs")
@Getter
@Setter
@NoArgsConstructor
public class CustomUserProfileConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	/**
	 * A new field is shown unless it is turned off.
	 */
	private boolean displayed = true;

	/**
	 * Orders the fields for display; it defaults to 0, so fields given no order tie.
	 */
	private int sortOrder;

	private Date createdAt = new Date();
}
