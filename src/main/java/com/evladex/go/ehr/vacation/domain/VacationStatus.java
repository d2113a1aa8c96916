package com.evladex.go.ehr.vacation.domain;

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
 * A kind of vacation a company offers (a day, a half day...): the points a use of it takes.
 */
@Entity
@Table(name = "go_vacation_statuses")
@Getter
@Setter
@NoArgsConstructor
public class VacationStatus {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private double point;

	private boolean enabled = true;

	/** The hours it covers, as the admin writes them (e.g. "09:00-13:00"). */
	private String timeDetails;
}
