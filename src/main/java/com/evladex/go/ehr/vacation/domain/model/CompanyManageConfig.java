package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a company counts its vacation terms: from each user's hire date, else by calendar year.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyManageConfig {

	private boolean hireDateBase;
}
