package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's term at a date: its points granted, used and left.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationDetailModel {

	private Long userId;

	private String userName;

	private String hireDate;

	private Long vacationId;

	private String startDate;

	private String endDate;

	private double grantedPoint;

	private double usedPoint;

	private double remainPoint;
}
