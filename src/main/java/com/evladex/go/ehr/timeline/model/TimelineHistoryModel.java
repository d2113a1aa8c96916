package com.evladex.go.ehr.timeline.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A record of a user's timeline (action CLOCK_IN, CLOCK_OUT or STATUS with its status): the time it
 * counts for, its day, where it was made ("latitude,longitude"), and the reason of a change.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineHistoryModel {

	private Long id;
	private Long userId;
	private String action;
	private Long statusId;
	private String baseDate;
	private Date eventAt;
	private String gps;
	private String reason;
}
