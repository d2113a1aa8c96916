package com.evladex.go.ehr.vacation.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A term whose points do not add up: its balance against what its histories (or its working-year rule) give.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationValidModel {

	private Long companyId;

	private Long userId;

	private Long vacationId;

	private double vacationPoint;

	private double historyPoint;

	private Date updatedAt;

	private String reason;
}
