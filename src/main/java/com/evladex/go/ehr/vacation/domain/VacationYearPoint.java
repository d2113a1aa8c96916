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
 * A working-year rule of a company: a user with at least this many full years of service gets
 * the points a term.
 */
@Entity
@Table(name = "go_vacation_year_points")
@Getter
@Setter
@NoArgsConstructor
public class VacationYearPoint {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "working_year")
	private int year;

	private double point;
}
