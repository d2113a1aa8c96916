package com.evladex.go.survey.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's survey settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class SurveyConfigModel {

	/** Users may start surveys. */
	private boolean surveyCreate;
	/** Surveys may be answered anonymously. */
	private boolean anonymousAnswer;
}
