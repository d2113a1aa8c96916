package com.evladex.go.ehr.vacation.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of a user's vacation points: given (positive) or used (negative), with why.
 */
@Entity
@Table(name = "go_vacation_histories")
@Getter
@Setter
@NoArgsConstructor
public class VacationHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	/** The term the points belong to. */
	@Column(name = "vacation_id")
	private Long vacationId;

	/** Who made the change; null for the automatic grants. */
	private Long actorId;

	private double point;

	private String reason;

	private Date createdAt = new Date();
}
