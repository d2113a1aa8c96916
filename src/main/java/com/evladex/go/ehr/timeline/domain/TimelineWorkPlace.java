package com.evladex.go.ehr.timeline.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's workplace, whose addresses, positions and beacons a timeline may be kept from.
 */
@Entity
@Table(name = "go_timeline_workplaces")
@Getter
@Setter
@NoArgsConstructor
public class TimelineWorkPlace extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private String address;
}
