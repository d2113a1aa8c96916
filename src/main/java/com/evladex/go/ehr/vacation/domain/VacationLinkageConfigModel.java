package com.evladex.go.ehr.vacation.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a company's vacations show in its attendance and timeline, and under which attendance
 * status.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationLinkageConfigModel {

	private boolean attnd;

	private boolean timeline;

	private Long attndStatusId;
}
