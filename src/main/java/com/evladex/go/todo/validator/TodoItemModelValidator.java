/*
 * Checks an item: its title must be non-blank and at most 255 characters, and its content, which
 * may be null or empty, must be at most 10000.
 */
package com.evladex.go.todo.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.todo.domain.model.TodoItemModel;

/**
 * An item needs a title of at most 255 characters and a content of at most 10000.
 */
@Component
public class TodoItemModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return TodoItemModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		TodoItemModel model = (TodoItemModel) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "title", "required");
		if (model.getTitle() != null && model.getTitle().length() > 255) {
			errors.rejectValue("title", "too.long");
		}
		// Content has no required check, and only a length over 10000, such as 10001 characters,
		// is rejected with code too.long.
		if (model.getContent() != null && model.getContent().length() > 10000) {
			errors.rejectValue("content", "too.long");
		}
	}
}
