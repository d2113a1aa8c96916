package com.evladex.go.statistic.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * User counts of a day (yyyyMMdd): of one company, or of all when companyId is null.
 */
@Getter
@Setter
@NoArgsConstructor
public class StatisticModel {

	private String targetDate;

	private Long companyId;

	private String companyName;

	private long userCount;

	private long activeUserCount;

	public StatisticModel(String targetDate, Long companyId, String companyName, long userCount, long activeUserCount) {
		this.targetDate = targetDate;
		this.companyId = companyId;
		this.companyName = companyName;
		this.userCount = userCount;
		this.activeUserCount = activeUserCount;
	}
}
