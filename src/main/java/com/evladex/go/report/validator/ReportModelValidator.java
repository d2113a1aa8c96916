/*
 * Spring Validator for ReportModel that records an INVALID_DATA error on content.
 */
package com.evladex.go.report.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.report.domain.model.ReportModel;

/**
 * A report needs content.
 */
@Component
public class ReportModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ReportModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		String content = ((ReportModel) target).getContent();
		// Whitespace-only content counts as empty. No length limit is applied.
		if (content == null || content.trim().isEmpty()) {
			errors.rejectValue("content", "INVALID_DATA");
		}
	}
}
