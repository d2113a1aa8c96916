package com.evladex.go.survey.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A user's answers to the questions of a survey. */
@Getter
@Setter
@NoArgsConstructor
public class SurveyQueryListModel {

	private List<SurveyQueryModel> surveyQueryModels = new ArrayList<>();
}
