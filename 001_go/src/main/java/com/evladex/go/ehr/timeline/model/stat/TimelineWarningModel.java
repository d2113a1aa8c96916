package com.evladex.go.ehr.timeline.model.stat;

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
}
