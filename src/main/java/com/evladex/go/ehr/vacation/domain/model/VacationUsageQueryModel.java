package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which histories to list: of a user, of the users whose name holds the keyword, made between two days (yyyy-MM-dd).
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationUsageQueryModel {

	private Long userId;

	private String keyword;

	private String startDate;

	private String endDate;
}
