package com.evladex.go.survey.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.survey.domain.SurveyQuery;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A question of a survey. As an answer: the indexes of the cases chosen (selected) or the text;
 * as a result: how many chose each case (counts), the texts written and how many answered.
 */
@Getter
@Setter
@NoArgsConstructor
public class SurveyQueryModel {

	private Long id;
	private int seq;
	private SurveyQuery.Type type;
	private String question;
	private boolean required;
	private List<String> cases = new ArrayList<>();
	private List<Integer> selected = new ArrayList<>();
	private String text;
	private List<Long> counts;
	private List<String> texts;
	private Long responseCount;
}
