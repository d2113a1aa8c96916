package com.evladex.go.store.domain;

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
 * A service of the app store that companies can register (buy), known by its code.
 */
@Entity
@Table(name = "go_store_products")
@Getter
@Setter
@NoArgsConstructor
public class StoreProduct {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(unique = true, nullable = false)
	private String code;

	private String name;

	private String category;

	@Column(length = 2000)
	private String description;

	/** Monthly price per company. */
	private long price;

	/** Where the service opens with the SSO data; none when the service has no single sign-on. */
	private String ssoUrl;

	private Date createdAt = new Date();
}
