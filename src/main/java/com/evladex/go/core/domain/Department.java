package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department of a company's org chart; the root has no parent. Clients sync by updatedAt.
 */
@Entity
@Table(name = "go_departments")
@Getter
@Setter
@NoArgsConstructor
public class Department {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	/** The parent department; null for the company's root. */
	@Column(name = "parent_id")
	private Long parentId;

	private String name;

	private String code;

	/** Mail address of the department, if any. */
	private String email;

	private int sortOrder;

	/** The abbreviation approval documents of the department are numbered by. */
	private String abbreviation;

	/** Its members are listed in the order the admin set, whatever the company's member order. */
	@Column(columnDefinition = "boolean default false")
	private boolean useOrderConfig;

	/** Deleted departments stay as rows so that clients syncing by revision see the deletion. */
	private boolean deleted;

	private Date deletedAt;

	private Date createdAt = new Date();

	/** Revision date: set on every change of the department or of its members. */
	private Date updatedAt = new Date();

	public boolean isRoot() {
		return parentId == null;
	}

	@PrePersist
	@PreUpdate
	void touch() {
		updatedAt = new Date();
	}
}
