package com.evladex.go.ehr.timeline.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A version of a work group: its members' hours (HH:mm) on its work days (1 Monday to 7 Sunday,
 * comma separated) from applyDate (yyyy-MM-dd) until a later version applies.
 */
@Entity
@Table(name = "go_timeline_groups")
@Getter
@Setter
@NoArgsConstructor
public class TimelineGroup extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	/** The first version's id; null on the first version. */
	private Long originGroupId;

	private String name;

	private String workStartTime;

	private String workEndTime;

	private String workDays;

	@Column(length = 10)
	private String applyDate;

	private int sortOrder;

	private boolean deleted;

	@ElementCollection
	@CollectionTable(name = "go_timeline_group_users", joinColumns = @JoinColumn(name = "group_id"))
	@Column(name = "user_id")
	private List<Long> userIds = new ArrayList<>();

	public Long getOrigin() {
		return originGroupId == null ? getId() : originGroupId;
	}
}
