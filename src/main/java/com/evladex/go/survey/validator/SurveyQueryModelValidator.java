/*
 * Under Spring's Validator contract, supports accepts SurveyQueryModel and its subclasses.
 * validate records each failure with rejectValue on the field at fault, using the code
 * INVALID_DATA, instead of throwing, so the caller reads every failure from Errors.
 */
package com.evladex.go.survey.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.survey.domain.SurveyQuery;
import com.evladex.go.survey.domain.model.SurveyQueryModel;

/**
 * A question needs its text (at most 1000 characters) and kind; one to choose from needs cases,
 * none of them empty.
 */
@Component
public class SurveyQueryModelValidator implements Validator {

	static final int QUESTION_LENGTH = 1000;

	@Override
	public boolean supports(Class<?> clazz) {
		return SurveyQueryModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		SurveyQueryModel model = (SurveyQueryModel) target;
		// Blankness is judged after trimming but the length before, so surrounding spaces count
		// toward the 1000.
		if (model.getQuestion() == null || model.getQuestion().trim().isEmpty() || model.getQuestion().length() > QUESTION_LENGTH) {
			errors.rejectValue("question", "INVALID_DATA");
		}
		// A null type is reported on type alone, and cases are then not checked.
		if (model.getType() == null) {
			errors.rejectValue("type", "INVALID_DATA");
		} else if (model.getType() != SurveyQuery.Type.TEXT
				&& (model.getCases().isEmpty() || model.getCases().stream().anyMatch(text -> text == null || text.trim().isEmpty()))) {
			errors.rejectValue("cases", "INVALID_DATA");
		}
	}
}
