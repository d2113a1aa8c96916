/*
 * JPA entity stored in go_dashboards; its owner is the pair ownerType and ownerId, and companyId
 * ties it to a company.
 */
package com.evladex.go.dashboard.domain;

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
 * A dashboard: boxes of gadgets. A user makes his own (USER, owned by him).
 */
@Entity
@Table(name = "go_dashboards")
@Getter
@Setter
@NoArgsConstructor
public class Dashboard {

	public enum OwnerType {
		USER, COMPANY
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/**
	 * Stored by constant name, so renaming a constant breaks reading existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private OwnerType ownerType;

	private Long ownerId;

	private String title;

	/**
	 * Set when the object is built.
	 */
	private Date createdAt = new Date();
}
