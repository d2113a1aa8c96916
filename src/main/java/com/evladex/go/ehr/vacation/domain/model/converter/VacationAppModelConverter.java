/*
 * Converts vacation term entities into VacationModel, either one at a time, where a null term
 * gives null, or as a whole list.
 */
package com.evladex.go.ehr.vacation.domain.model.converter;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import com.evladex.go.ehr.vacation.domain.Vacation;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;

/**
 * Terms as the maintenance API shows them; no term, no model.
 */
@Component
public class VacationAppModelConverter {

	public VacationModel convertToVacationModel(Vacation vacation) {
		return vacation == null ? null : new VacationModel(vacation);
	}

	public List<VacationModel> convertToVacationModel(List<Vacation> vacations) {
		// Every element goes through the VacationModel constructor, with no null check per
		// element, and an empty list gives an empty list.
		return vacations.stream().map(VacationModel::new).collect(Collectors.toList());
	}
}
