package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A working-year rule: the points a term for this many full years of service.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationYearPointModel {

	private int year;

	private double point;
}
