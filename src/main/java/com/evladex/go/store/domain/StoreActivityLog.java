/*
 * Persists one store event per row: which user of which company viewed a product detail or clicked
 * a banner, and when.
 */
package com.evladex.go.store.domain;

import java.util.Date;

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
 * A user's visit to a product's detail page or click on a store banner.
 */
@Entity
@Table(name = "go_store_activity_logs")
@Getter
@Setter
@NoArgsConstructor
public class StoreActivityLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long userId;

	/**
	 * Stored as the constant's name, so renaming a constant leaves older rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private Activity activity;

	private String productCode;

	private String bannerType;

	/**
	 * Set when the object is constructed, not when it is saved.
	 */
	private Date createdAt = new Date();

	public enum Activity {
		DETAIL_VIEW, BANNER
	}
}
