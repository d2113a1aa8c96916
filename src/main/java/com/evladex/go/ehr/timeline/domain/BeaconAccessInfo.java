/*
 * Entity for one time a user's device met a beacon. TimelineBatchManager reads a day's rows per
 * user, ordered by accessedAt, to find each user's last meeting.
 */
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
 * A time a user's device met a beacon.
 */
@Entity
@Table(name = "go_timeline_beacon_accesses")
@Getter
@Setter
@NoArgsConstructor
public class BeaconAccessInfo extends BaseEntity {

	/**
	 * Company and user are required columns.
	 */
	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String uuid;

	private Date accessedAt;
}
