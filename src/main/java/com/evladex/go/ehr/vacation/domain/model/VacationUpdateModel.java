package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Points given (or taken, when negative) with why, and the holder's hire date (yyyy-MM-dd) when set.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationUpdateModel {

	private double point;

	private String reason;

	private String hireDate;
}
