/*
 * Maps one row of go_app_auths, which grants one app-manager authority (an AppAuthType) to one
 * user of a company. The unique constraint on user_id and app_auth_type lets a user hold each type
 * only once, so granting the same type twice fails at the database.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import com.evladex.go.core.service.auth.type.AppAuthType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user a site admin made manager of an app of the site.
 */
@Entity
@Table(name = "go_app_auths", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "app_auth_type" }))
@Getter
@Setter
@NoArgsConstructor
public class AppAuth {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	// Stored as the constant's name, so renaming an AppAuthType constant leaves existing rows
	// unreadable.
	@Enumerated(EnumType.STRING)
	@Column(name = "app_auth_type", nullable = false)
	private AppAuthType appAuthType;

	/** The admin who gave it. */
	private Long createdBy;

	private Date createdAt = new Date();

	// Leaves id to the database and createdAt to its initializer.
	public AppAuth(Long companyId, Long userId, AppAuthType appAuthType, Long createdBy) {
		this.companyId = companyId;
		this.userId = userId;
		this.appAuthType = appAuthType;
		this.createdBy = createdBy;
	}
}
