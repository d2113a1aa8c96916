/*
 * Lombok bean of one department's counts that also writes itself as a CSV row.
 */
package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The documents a department drafted within a period, by their state.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDeptStatisticsModel implements CsvDatable {

	private Long deptId;

	private String name;

	private long draftCount;

	private long inProgressCount;

	private long completeCount;

	private long returnCount;

	/**
	 * The columns are name, then the draft, in-progress, complete and return counts; deptId is
	 * left out, and a null name stays null.
	 */
	@Override
	public String[] getCsvData() {
		return new String[] { name, String.valueOf(draftCount), String.valueOf(inProgressCount), String.valueOf(completeCount),
				String.valueOf(returnCount) };
	}
}
