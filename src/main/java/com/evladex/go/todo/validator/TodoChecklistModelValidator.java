/*
 * Checks a checklist: its title must be non-blank and at most 255 characters, and each failure is
 * recorded on errors under the title field.
 */
package com.evladex.go.todo.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.todo.domain.model.TodoChecklistModel;

/**
 * A checklist needs a title of at most 255 characters.
 */
@Component
public class TodoChecklistModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return TodoChecklistModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		TodoChecklistModel model = (TodoChecklistModel) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "title", "required");
		// Both checks run, so a blank but overlong title gets two errors.
		if (model.getTitle() != null && model.getTitle().length() > 255) {
			errors.rejectValue("title", "too.long");
		}
	}
}
