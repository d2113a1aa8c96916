package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The vacation days between two dates, closed days of the week left out.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationCountModel {

	private double count;

	public VacationCountModel(double count) {
		this.count = count;
	}
}
