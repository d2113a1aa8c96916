/*
 * Maps one row of go_user_domain_codes, unique per user and domain code; domain_code_id is mapped
 * twice, the Long field being what JPA writes and the DomainCode relation a read-only view of the
 * same column.
 */
package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A code (position, grade, duty or user group) given to a user.
 */
@Entity
@Table(name = "go_user_domain_codes", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "domain_code_id" }))
@Getter
@Setter
@NoArgsConstructor
public class UserDomainCode {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "domain_code_id", nullable = false)
	private Long domainCodeId;

	// Not insertable or updatable, so setting this relation saves nothing; set domainCodeId
	// instead. It is fetched eagerly with each row and left out of JSON.
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "domain_code_id", insertable = false, updatable = false)
	private DomainCode domainCode;

	public UserDomainCode(Long userId, Long domainCodeId) {
		this.userId = userId;
		this.domainCodeId = domainCodeId;
	}
}
