/*
 * Entity for a beacon registered to one workplace. TimelineAuthManagerHelper.getBeacons lists
 * these by the company's workplace ids.
 */
package com.evladex.go.ehr.timeline.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A beacon (its UUID) of a workplace.
 */
@Entity
@Table(name = "go_timeline_access_beacons")
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowBeacon extends BaseEntity {

	/**
	 * A plain id column, not a mapped relation.
	 */
	private Long workPlaceId;

	private String name;

	private String uuid;
}
