/*
 * Maps a named group of companies to go_company_groups. Member company ids are kept in the join
 * table go_company_group_companies and loaded eagerly with the group. The unique company_id column
 * there keeps any company in at most one group. touch resets updatedAt before each insert and
 * update, so it tracks the last write of the row.
 */
package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group of companies (sites) run together, e.g. the affiliates of one business group.
 */
@Entity
@Table(name = "go_company_groups")
@Getter
@Setter
@NoArgsConstructor
public class CompanyGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	@Column(length = 1000)
	private String description;

	/** Its companies; a company is in one group at most. */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_company_group_companies", joinColumns = @JoinColumn(name = "group_id"))
	@Column(name = "company_id", unique = true)
	private List<Long> companyIds = new ArrayList<>();

	/**
	 * Set once when the object is built; touch never changes it.
	 */
	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	@PrePersist
	@PreUpdate
	void touch() {
		updatedAt = new Date();
	}
}
