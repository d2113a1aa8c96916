/*
 * Checks a DocsModel and records field errors under the codes "required" and "too.long" instead of
 * throwing, so the caller decides what to do with them.
 */
package com.evladex.go.docs.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.docs.domain.model.DocsModel;

/**
 * A new document needs a folder and a title of at most 255 characters.
 */
@Component
public class DocsModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return DocsModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		DocsModel model = (DocsModel) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "title", "required");
		// A title of 256 or more spaces gets both "required" and "too.long"; the null test keeps a
		// missing title, already marked required, from failing here.
		if (model.getTitle() != null && model.getTitle().length() > 255) {
			errors.rejectValue("title", "too.long");
		}
		if (model.getFolderId() == null) {
			errors.rejectValue("folderId", "required");
		}
	}
}
