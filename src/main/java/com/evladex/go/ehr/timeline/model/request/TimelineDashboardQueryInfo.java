package com.evladex.go.ehr.timeline.model.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The days startDate to endDate (yyyy-MM-dd; endDate the same day when not given) of the company's users (or of a department's).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineDashboardQueryInfo {

	private String startDate;
	private String endDate;
	private Long deptId;
}
