package com.evladex.go.ehr.timeline.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A work status a company's users may set on their timeline (meeting, field work...).
 */
@Entity
@Table(name = "go_timeline_statuses")
@Getter
@Setter
@NoArgsConstructor
public class TimelineStatus extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	@Column(name = "in_use")
	private boolean use = true;

	private int sortOrder;
}
