package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether the monthly batch grants the working-year points (CompanyVacationAutoCreator) to a company.
 */
@Getter
@Setter
@NoArgsConstructor
public class AutoCreateModel {

	private boolean use;
}
