package com.evladex.go.ehr.vacation.domain.model;

import com.evladex.go.ehr.vacation.domain.VacationHistory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of a user's term as he reads it: a grant or a use.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationPointItemModel extends VacationPointModel {

	/** "grant" or "use". */
	private String type;

	public VacationPointItemModel(VacationHistory history) {
		super(history);
		this.type = history.getPoint() < 0 ? "use" : "grant";
	}
}
