package com.evladex.go.ehr.vacation.domain.model;

import com.evladex.go.ehr.vacation.domain.VacationStatus;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A kind of vacation a company offers and the points a use of it takes.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationStatusModel {

	private Long id;

	private String name;

	private double point;

	private boolean enabled = true;

	private String timeDetailsModel;

	public VacationStatusModel(VacationStatus status) {
		this.id = status.getId();
		this.name = status.getName();
		this.point = status.getPoint();
		this.enabled = status.isEnabled();
		this.timeDetailsModel = status.getTimeDetails();
	}
}
