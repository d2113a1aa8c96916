package com.evladex.go.ehr.timeline.model.stat;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The warnings of the days: the users counted, and the days late, early and absent.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineDashboardSummary {

	private String startDate;
	private String endDate;
	private int userCount;
	private int lateCount;
	private int earlyCount;
	private int absentCount;
}
