package com.evladex.go.ehr.timeline.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's work day: the work group version it is kept by, and the user's zone (minutes east of UTC).
 */
@Entity
@Table(name = "go_timeline_one_days")
@Getter
@Setter
@NoArgsConstructor
public class TimelineOneDay extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(length = 10, nullable = false)
	private String baseDate;

	private Long groupId;

	private Integer timeZoneOffset;
}
