/*
 * Validates comment input bound to CommentModel and records at most one content error.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.CommentModel;

/**
 * A comment needs content of at most 4000 characters.
 */
@Component
public class CommentValidator implements Validator {

	static final int CONTENT_LENGTH = 4000;

	@Override
	public boolean supports(Class<?> clazz) {
		return CommentModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		CommentModel model = (CommentModel) target;
		// Null content is treated as empty, so the length check below never sees null.
		String content = model.getContent() == null ? "" : model.getContent().trim();
		// Blankness is judged after trimming, but length counts the raw text, so surrounding
		// spaces count toward the 4000.
		if (content.isEmpty() || model.getContent().length() > CONTENT_LENGTH) {
			errors.rejectValue("content", "INVALID_DATA");
		}
	}
}
