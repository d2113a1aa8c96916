package com.evladex.go.ehr.timeline.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approved document that changes a user's work day: the time from startAt to endAt of the day.
 */
@Entity
@Table(name = "go_timeline_approvals")
@Getter
@Setter
@NoArgsConstructor
public class TimelineApproval extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(length = 10)
	private String baseDate;

	private Long docId;

	private String title;

	private Date startAt;

	private Date endAt;
}
