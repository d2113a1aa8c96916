package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.model.PasswordConfigModel;

/**
 * Checks a company's password policy: lengths of 4 to 64 characters (the longest no shorter
 * than the shortest), no negative expiry, and a reset password within those lengths.
 */
@Component
public class PasswordConfigModelValidator implements Validator {

	static final int SHORTEST = 4;
	static final int LONGEST = 64;

	@Override
	public boolean supports(Class<?> clazz) {
		return PasswordConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PasswordConfigModel model = (PasswordConfigModel) target;
		if (model.getMinLength() < SHORTEST) {
			errors.rejectValue("minLength", "PWD_TOO_SHORT");
		}
		if (model.getMaxLength() > LONGEST) {
			errors.rejectValue("maxLength", "PWD_TOO_LONG");
		}
		if (model.getMaxLength() < model.getMinLength()) {
			errors.rejectValue("maxLength", "INVALID_DATA");
		}
		if (model.getExpireDays() < 0) {
			errors.rejectValue("expireDays", "INVALID_DATA");
		}
	}

	/** The password users get on a reset, when one is set, must fit the policy's lengths. */
	public void validateResetPassword(PasswordConfigModel model) {
		String password = model.getResetPassword();
		if (password == null || password.isEmpty()) {
			return;
		}
		if (password.length() < model.getMinLength()) {
			throw new BadRequestException(ExceptionMessageKey.PWD_TOO_SHORT);
		}
		if (password.length() > model.getMaxLength()) {
			throw new BadRequestException(ExceptionMessageKey.PWD_TOO_LONG);
		}
	}
}
