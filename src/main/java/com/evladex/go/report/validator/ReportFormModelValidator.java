/*
 * Spring Validator for ReportFormModel that records an INVALID_DATA error on name when the rule
 * fails.
 */
package com.evladex.go.report.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.report.domain.model.ReportFormModel;

/**
 * A report form needs a name of at most 100 characters.
 */
@Component
public class ReportFormModelValidator implements Validator {

	static final int NAME_LENGTH = 100;

	@Override
	public boolean supports(Class<?> clazz) {
		return ReportFormModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		String name = ((ReportFormModel) target).getName();
		// Length is measured before trimming, so padding counts toward the 100. Null and
		// whitespace-only names fail.
		if (name == null || name.trim().isEmpty() || name.length() > NAME_LENGTH) {
			errors.rejectValue("name", "INVALID_DATA");
		}
	}
}
