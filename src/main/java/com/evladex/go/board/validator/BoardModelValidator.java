/*
 * Spring validator for board models that reports a blank or whitespace-only name as
 * board.name.empty and a name longer than 255 characters as board.name.too.long, both on the name
 * field.
 */
package com.evladex.go.board.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.board.domain.model.base.BoardModel;

/**
 * A board needs a name of at most 255 characters.
 */
public class BoardModelValidator implements Validator {

	private static final int MAX_NAME_LENGTH = 255;

	@Override
	public boolean supports(Class<?> clazz) {
		return BoardModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "board.name.empty");
		String name = ((BoardModel) target).getName();
		// The null check is needed because the first rejection does not stop validation, and a
		// null name has already been reported there.
		if (name != null && name.length() > MAX_NAME_LENGTH) {
			errors.rejectValue("name", "board.name.too.long");
		}
	}
}
