package com.evladex.go.ehr.vacation.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The vacation history to delete, by its company and user.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationHistoryDeleteModel {

	private Long companyId;
	private Long userId;
	private Long historyId;
}
