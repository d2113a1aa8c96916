package com.evladex.go.ehr.timeline.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position of a workplace: a timeline record made within radius metres of it is allowed.
 */
@Entity
@Table(name = "go_timeline_access_gps")
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowGps extends BaseEntity {

	private Long workPlaceId;

	private String name;

	private double latitude;

	private double longitude;

	private int radius;
}
