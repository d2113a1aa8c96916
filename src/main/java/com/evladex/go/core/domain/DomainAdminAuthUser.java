/*
 * Maps a site admin's membership of one DomainAdminAuthGroup, held by ids in
 * go_domain_admin_auth_users. The unique constraint on auth_group_id and user_id lets a user join
 * a given group only once; it does not stop him joining several groups.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site admin's membership of an admin authority group.
 */
@Entity
@Table(name = "go_domain_admin_auth_users", uniqueConstraints = @UniqueConstraint(columnNames = { "auth_group_id", "user_id" }))
@Getter
@Setter
@NoArgsConstructor
public class DomainAdminAuthUser {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "auth_group_id", nullable = false)
	private Long authGroupId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private Date createdAt = new Date();

	// Leaves id to the database and createdAt to its initializer.
	public DomainAdminAuthUser(Long companyId, Long authGroupId, Long userId) {
		this.companyId = companyId;
		this.authGroupId = authGroupId;
		this.userId = userId;
	}
}
