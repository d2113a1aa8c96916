/*
 * One warning row for a user's day, built from the user's details and the calendar day that raised
 * it.
 */
package com.evladex.go.ehr.timeline.model.stat;

import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's day that was late, early or absent (warning LATE, EARLY, ABSENT).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineWarningModel {

	private Long userId;
	private String userName;
	private String deptName;
	private String workingDay;
	private String warning;
	private String clockIn;
	private String clockOut;

	/**
	 * The warning text is stored as given. The date and clock times come from the day, so a day
	 * with no clock-in or clock-out keeps null there.
	 */
	public TimelineWarningModel(SimpleUserModel user, Day day, String warning) {
		this.userId = user.getId();
		this.userName = user.getName();
		this.deptName = user.getDeptName();
		this.workingDay = day.getDate();
		this.warning = warning;
		this.clockIn = day.getClockIn();
		this.clockOut = day.getClockOut();
	}
}
