/*
 * Maps one row of go_login_histories, recording who tried to sign in, from which address and
 * agent, and whether it worked; no column is marked required, so userId and companyId may be null.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.evladex.go.core.domain.type.SiteType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One sign-in attempt.
 */
@Entity
@Table(name = "go_login_histories")
@Getter
@Setter
@NoArgsConstructor
public class LoginHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long userId;

	private String loginId;

	private boolean success;

	/**
	 * Stored as the constant's name, so renaming a SiteType constant breaks reading older rows.
	 */
	@Enumerated(EnumType.STRING)
	private SiteType siteType;

	private String ip;

	private String agent;

	private String sessionId;

	private Date createdAt = new Date();
}
