package com.evladex.go.ehr.timeline.domain;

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
 * A clock-in, clock-out or status (action CLOCK_IN, CLOCK_OUT, STATUS) of a user's timeline: the
 * time it counts for, the day (yyyy-MM-dd) it belongs to, and where it was made ("latitude,longitude";
 * encrypted once gpsEncrypted).
 */
@Entity
@Table(name = "go_timeline_histories")
@Getter
@Setter
@NoArgsConstructor
public class TimelineHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String action;

	@Column(length = 512)
	private String gps;

	private boolean gpsEncrypted;

	@Column(length = 10)
	private String baseDate;

	private Date eventAt;

	private Long statusId;

	private String clientIp;

	private Date createdAt = new Date();
}
