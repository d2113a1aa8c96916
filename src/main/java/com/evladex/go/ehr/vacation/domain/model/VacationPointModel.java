package com.evladex.go.ehr.vacation.domain.model;

import java.util.Date;

import com.evladex.go.ehr.vacation.domain.VacationHistory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of a term's points: a grant (positive) or a use (negative), with why and who.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationPointModel {

	private Long id;

	private double point;

	private String reason;

	private Long actorId;

	private Date createdAt;

	public VacationPointModel(VacationHistory history) {
		this.id = history.getId();
		this.point = history.getPoint();
		this.reason = history.getReason();
		this.actorId = history.getActorId();
		this.createdAt = history.getCreatedAt();
	}
}
