/*
 * Maps one row of go_user_agreements; the unique constraint on user and agreement type keeps one
 * answer per user and type, so a changed answer must update that row.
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

import com.evladex.go.core.domain.type.AgreementConfigType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's answer to an agreement (e.g. GPS use) and when he gave it.
 */
@Entity
@Table(name = "go_user_agreements", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "agreement_type" }))
@Getter
@Setter
@NoArgsConstructor
public class UserAgreement {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	// Stored by constant name, so renaming an AgreementConfigType constant breaks reading existing
	// rows.
	@Enumerated(EnumType.STRING)
	@Column(name = "agreement_type", nullable = false)
	private AgreementConfigType agreementType;

	private boolean agreed;

	private Date updatedAt = new Date();

	// Leaves agreed false until set, and updatedAt at the time of construction.
	public UserAgreement(Long userId, AgreementConfigType agreementType) {
		this.userId = userId;
		this.agreementType = agreementType;
	}
}
