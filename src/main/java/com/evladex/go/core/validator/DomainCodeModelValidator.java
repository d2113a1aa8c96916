/*
 * Validates code entries, checking code and name separately so that both errors can be recorded in
 * one submission.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.DomainCodeModel;

/**
 * A code needs a code (letters, digits, '.', '_' and '-', at most 50) and a name (at most 100).
 */
@Component
public class DomainCodeModelValidator implements Validator {

	static final int CODE_LENGTH = 50;
	static final int NAME_LENGTH = 100;

	@Override
	public boolean supports(Class<?> clazz) {
		return DomainCodeModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		DomainCodeModel model = (DomainCodeModel) target;
		// The code is trimmed first, so surrounding spaces pass but inner ones fail the pattern: "
		// ab1 " passes, "a b" does not.
		String code = model.getCode() == null ? "" : model.getCode().trim();
		if (code.isEmpty() || code.length() > CODE_LENGTH || !code.matches("[A-Za-z0-9._-]+")) {
			errors.rejectValue("code", "INVALID_DATA");
		}
		String name = model.getName() == null ? "" : model.getName().trim();
		// Null and whitespace-only names both count as empty.
		if (name.isEmpty() || name.length() > NAME_LENGTH) {
			errors.rejectValue("name", "INVALID_DATA");
		}
	}
}
