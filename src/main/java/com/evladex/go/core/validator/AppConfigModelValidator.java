/*
 * Accepts any AppConfigModel, but only board settings carry a checked rule.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.board.domain.model.BoardConfigModel;
import com.evladex.go.core.domain.model.AppConfigModel;

/**
 * Checks an app's settings: a board's largest attachment is 1 to 2048 MB.
 */
@Component
public class AppConfigModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return AppConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		// Settings of any other app pass with no error.
		if (target instanceof BoardConfigModel) {
			int size = ((BoardConfigModel) target).getAttachMaxSize();
			// Both ends are allowed: 1 and 2048 pass, while 0 and 2049 are rejected.
			if (size < 1 || size > 2048) {
				errors.rejectValue("attachMaxSize", "INVALID_DATA");
			}
		}
	}
}
