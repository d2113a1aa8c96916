/*
 * Gives Spring's Errors the code required for a missing id or a missing or whitespace-only name,
 * and too.long for a name over 255 characters; supports accepts CalendarModel and its subclasses.
 */
package com.evladex.go.calendar.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.calendar.domain.model.CalendarModel;

/**
 * A calendar needs its id and a name of at most 255 characters.
 */
public class CalendarModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return CalendarModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		CalendarModel model = (CalendarModel) target;
		ValidationUtils.rejectIfEmpty(errors, "id", "required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "required");
		if (model.getName() != null && model.getName().length() > 255) {
			errors.rejectValue("name", "too.long");
		}
	}
}
