package com.evladex.go.survey.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One part of a respondent's answer to a question: a case chosen (its index) or a text. */
@Entity
@Table(name = "go_survey_answers")
@Getter
@Setter
@NoArgsConstructor
public class SurveyAnswer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long respondentId;

	private Long queryId;

	private Integer caseIndex;

	@Column(length = 4000)
	private String text;
}
