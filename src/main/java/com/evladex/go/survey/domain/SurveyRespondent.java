/*
 * Persists one user's response to a survey, marked TEMP or DONE. The unique constraint on surveyId
 * and userId allows one row per user and survey, so a later save must update that row.
 */
package com.evladex.go.survey.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A user's answer to a survey, kept for later (TEMP) or given (DONE); one a user. */
@Entity
@Table(name = "go_survey_respondents", uniqueConstraints = @UniqueConstraint(columnNames = { "surveyId", "userId" }))
@Getter
@Setter
@NoArgsConstructor
public class SurveyRespondent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long surveyId;

	private Long userId;

	// Stored by name, "TEMP" or "DONE".
	@Enumerated(EnumType.STRING)
	private ResponseStatus status;

	// Set when the object is created; nothing here refreshes it on update.
	private Date updatedAt = new Date();

	public enum ResponseStatus {
		TEMP, DONE
	}
}
