package com.evladex.go.ehr.timeline.model.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's month (yyyy-MM, or a day of it; this month when not given), of a department, of users with the keyword.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineCompanyQueryInfo {

	private String baseDate;
	private Long deptId;
	private String keyword;
}
