package com.evladex.go.ehr.common.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change made to a user's attendance (module ATTND) or work timeline (module TIMELINE) of one day:
 * who made it, what it was and why.
 */
@Entity
@Table(name = "go_ehr_action_logs")
@Getter
@Setter
@NoArgsConstructor
public class EhrActionLog extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String module;

	@Column(length = 10)
	private String baseDate;

	private Long actorId;

	private String action;

	@Column(length = 1000)
	private String message;

	private String reason;

	private Date createdAt = new Date();
}
