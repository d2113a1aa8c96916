package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The user's day at a glance: the clock-in and clock-out (HH:mm), and his group with its hours.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineInfoModel {

	private String baseDate;
	private String clockIn;
	private String clockOut;
	private String groupName;
	private String boundary;
}
