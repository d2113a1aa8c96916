/*
 * Counts a user's month from his calendar days into totals for a company statistics page.
 */
package com.evladex.go.ehr.timeline.model;

import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's month counted: its work days, the days he clocked in, was late, early or absent, and
 * the minutes worked.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineUserSummaryModel {

	private Long userId;
	private String userName;
	private String deptName;
	private String month;
	private int workdays;
	private int attendDays;
	private int lateDays;
	private int earlyDays;
	private int absentDays;
	private long workingMinutes;

	/**
	 * Each day adds one to a counter when its flag is set. attendDays counts any day with a
	 * clock-in, work day or not. Minutes are summed. Example: two work days, one late with 480
	 * minutes and one absent, give workdays 2, attendDays 1, lateDays 1, absentDays 1 and
	 * workingMinutes 480.
	 */
	public TimelineUserSummaryModel(SimpleUserModel user, String month, List<Day> days) {
		this.userId = user.getId();
		this.userName = user.getName();
		this.deptName = user.getDeptName();
		this.month = month;
		for (Day day : days) {
			workdays += day.isWorkday() ? 1 : 0;
			attendDays += day.getClockIn() == null ? 0 : 1;
			lateDays += day.isLate() ? 1 : 0;
			earlyDays += day.isEarly() ? 1 : 0;
			absentDays += day.isAbsent() ? 1 : 0;
			workingMinutes += day.getWorkingMinutes();
		}
	}
}
