/*
 * A Spring Validator for ApprFormModelForDetail that records field errors rather than throwing: a
 * blank name gets "required", and an overlong name or description gets "too.long".
 */
package com.evladex.go.appr.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.appr.domain.model.ApprFormModelForDetail;

/**
 * An approval form needs a name of at most 255 characters and a description of at most 4000.
 */
public class ApprFormModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		// Subclasses of the model are supported too.
		return ApprFormModelForDetail.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ApprFormModelForDetail model = (ApprFormModelForDetail) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "required");
		// The checks add up: a name of 256 spaces gets both "required" and "too.long".
		if (model.getName() != null && model.getName().length() > 255) {
			errors.rejectValue("name", "too.long");
		}
		if (model.getDescription() != null && model.getDescription().length() > 4000) {
			errors.rejectValue("description", "too.long");
		}
	}
}
