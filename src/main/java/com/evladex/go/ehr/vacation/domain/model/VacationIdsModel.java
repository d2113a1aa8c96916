package com.evladex.go.ehr.vacation.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The same points given to each of the users.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationIdsModel extends VacationUpdateModel {

	private List<Long> ids = new ArrayList<>();
}
