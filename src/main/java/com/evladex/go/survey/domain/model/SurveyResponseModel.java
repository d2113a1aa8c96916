package com.evladex.go.survey.domain.model;

import java.util.Date;

import com.evladex.go.survey.domain.SurveyRespondent;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A survey as a user sees it in the lists: with his answer's state (none: not answered). */
@Getter
@Setter
@NoArgsConstructor
public class SurveyResponseModel extends SurveyModel {

	private SurveyRespondent.ResponseStatus responseStatus;
	private Date respondedAt;
}
