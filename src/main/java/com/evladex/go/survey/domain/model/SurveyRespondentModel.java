package com.evladex.go.survey.domain.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A respondent's answer as a row of the result download: his name (none when the survey is
 * anonymous), when he answered, and his answer to each question in order.
 */
@Getter
@Setter
@NoArgsConstructor
public class SurveyRespondentModel implements CsvDatable {

	private String name;
	private Date respondedAt;
	private List<String> answers = new ArrayList<>();

	public int getQueryCount() {
		return answers.size();
	}

	@Override
	public String[] getCsvData() {
		List<String> cells = new ArrayList<>();
		cells.add(name == null ? "" : name);
		cells.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(respondedAt));
		cells.addAll(answers);
		return cells.toArray(new String[0]);
	}
}
