package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's term as another reads it, with whether the reader may change it.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationDetailOptionModel extends VacationDetailModel {

	private boolean editable;
}
