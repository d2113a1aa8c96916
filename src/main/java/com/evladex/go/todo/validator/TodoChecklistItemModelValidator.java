/*
 * Checks a checklist entry: its content must be non-blank and at most 255 characters, and each
 * failure is recorded on errors under the content field.
 */
package com.evladex.go.todo.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.todo.domain.model.TodoChecklistItemModel;

/**
 * A checklist entry needs a content of at most 255 characters.
 */
@Component
public class TodoChecklistItemModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return TodoChecklistItemModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		// validate expects a target that supports accepts, and the cast throws ClassCastException
		// for any other type.
		TodoChecklistItemModel model = (TodoChecklistItemModel) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "content", "required");
		// Both checks run, so a blank content over 255 characters gets two errors.
		if (model.getContent() != null && model.getContent().length() > 255) {
			errors.rejectValue("content", "too.long");
		}
	}
}
