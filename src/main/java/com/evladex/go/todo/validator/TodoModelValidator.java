package com.evladex.go.todo.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.todo.domain.model.TodoModel;

/**
 * A todo board needs a title of at most 255 characters and a description of at most 4000.
 */
@Component
public class TodoModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return TodoModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		TodoModel model = (TodoModel) target;
		// A title of only whitespace counts as empty and gets code required.
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "title", "required");
		if (model.getTitle() != null && model.getTitle().length() > 255) {
			errors.rejectValue("title", "too.long");
		}
		// A null or empty description passes, and 4001 characters get too.long under description.
		if (model.getDescription() != null && model.getDescription().length() > 4000) {
			errors.rejectValue("description", "too.long");
		}
	}
}
