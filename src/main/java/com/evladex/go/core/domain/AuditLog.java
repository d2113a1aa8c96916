package com.evladex.go.core.domain;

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
 * One action of an administrator kept for the audit trail: who did what, on what, from where.
 */
@Entity
@Table(name = "go_audit_logs")
@Getter
@Setter
@NoArgsConstructor
public class AuditLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id")
	private Long companyId;

	@Column(name = "user_id")
	private Long userId;

	private String userName;

	/** What was done, e.g. "GET_USER". */
	private String action;

	/** What it was done on, e.g. the user's name and position. */
	private String target;

	private String clientIp;

	private Date createdAt = new Date();
}
