/*
 * JPA entity for the go_hrcard_evaluations table: one evaluation row on a user's card, holding its
 * year, grade and evaluator as plain strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An evaluation of the user.
 */
@Entity
@Table(name = "go_hrcard_evaluations")
@Getter
@Setter
@NoArgsConstructor
public class HRCardEvaluation extends HRCardData {

	private String evaluationYear;

	private String grade;

	private String evaluator;
}
