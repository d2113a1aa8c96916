package com.evladex.go.ehr.timeline.model.common.month;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's month as a calendar: each of its days.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineMonthModel {

	private Long userId;
	private String month;
	private List<Day> days = new ArrayList<>();

	/** A day: its group's hours, first clock-in and last clock-out (HH:mm), minutes between, marks (absent: no clock-in on a past work day). */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Day {

		private String date;
		private boolean workday;
		private String groupName;
		private String workStartTime;
		private String workEndTime;
		private String clockIn;
		private String clockOut;
		private long workingMinutes;
		private boolean late;
		private boolean early;
		private boolean absent;
	}
}
