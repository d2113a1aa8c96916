package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.PasswordRulesModel;

/**
 * Password rules ask for 0 to 4 kinds of characters, no more than they name, and a repeat limit
 * of 0 (none) or more.
 */
@Component
public class PasswordRulesModelValidator implements Validator {

	static final int KINDS = 4;

	@Override
	public boolean supports(Class<?> clazz) {
		return PasswordRulesModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PasswordRulesModel model = (PasswordRulesModel) target;
		int named = (model.isUpperCase() ? 1 : 0) + (model.isLowerCase() ? 1 : 0) + (model.isDigit() ? 1 : 0) + (model.isSymbol() ? 1 : 0);
		if (model.getMinKinds() < 0 || model.getMinKinds() > KINDS || model.getMinKinds() > named) {
			errors.rejectValue("minKinds", "INVALID_DATA");
		}
		if (model.getMaxRepeat() < 0) {
			errors.rejectValue("maxRepeat", "INVALID_DATA");
		}
	}
}
