/*
 * Persists one survey question, linked to its survey by surveyId and placed by seq, with its
 * answer type and required flag. The case texts of a question are kept in a separate table,
 * indexed by their position.
 */
package com.evladex.go.survey.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A question of a survey, at its place (seq): one case to choose (SINGLE), any of them (MULTIPLE)
 * or a text to write (TEXT).
 */
@Entity
@Table(name = "go_survey_queries")
@Getter
@Setter
@NoArgsConstructor
public class SurveyQuery {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long surveyId;

	/**
	 * Place within the survey; SurveyQueryRepository returns a survey's questions sorted by it.
	 */
	private int seq;

	/**
	 * Stored as the constant's name, such as "MULTIPLE".
	 */
	@Enumerated(EnumType.STRING)
	private Type type;

	@Column(length = 1000)
	private String question;

	private boolean required;

	@ElementCollection
	@CollectionTable(name = "go_survey_query_cases", joinColumns = @JoinColumn(name = "query_id"))
	@OrderColumn(name = "case_index")
	@Column(name = "case_text", length = 1000)
	private List<String> cases = new ArrayList<>();

	public enum Type {
		SINGLE, MULTIPLE, TEXT
	}
}
