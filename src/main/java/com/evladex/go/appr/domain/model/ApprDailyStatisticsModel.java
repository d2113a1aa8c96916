package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a user did in approval within a period: documents he drafted (completed and returned of
 * them), and the steps he approved.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDailyStatisticsModel implements CsvDatable {

	private Long userId;

	private String name;

	private long draftCount;

	private long completeCount;

	private long returnCount;

	private long approvalCount;

	@Override
	public String[] getCsvData() {
		return new String[] { name, String.valueOf(draftCount), String.valueOf(completeCount), String.valueOf(returnCount),
				String.valueOf(approvalCount) };
	}
}
