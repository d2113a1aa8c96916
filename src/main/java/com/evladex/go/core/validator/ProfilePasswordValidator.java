package com.evladex.go.core.validator;

import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.Validator;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.UserPasswordModel;
import com.evladex.go.core.domain.model.UserPostModel;

/**
 * Checks a new password of a user against his company's policy. Each error's code is the name of
 * an {@link ExceptionMessageKey}.
 */
public class ProfilePasswordValidator implements Validator {

	private final UserPostModel user;
	private final PasswordConfigModel config;
	private final boolean lengthValidation;
	private final boolean includeValidation;

	/**
	 * @param lengthValidation whether the policy's minimum and maximum length apply
	 * @param includeValidation whether the password may not contain the user's login id or name
	 */
	public ProfilePasswordValidator(UserPostModel user, PasswordConfigModel config, boolean lengthValidation, boolean includeValidation) {
		this.user = user;
		this.config = config;
		this.lengthValidation = lengthValidation;
		this.includeValidation = includeValidation;
	}

	@Override
	public boolean supports(Class<?> clazz) {
		return UserPasswordModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		UserPasswordModel model = (UserPasswordModel) target;
		String password = model.getNewPassword();
		if (StringUtil.isEmpty(password)) {
			reject(errors, ExceptionMessageKey.PWD_EMPTY);
			return;
		}
		if (!password.equals(model.getNewPasswordConfirm())) {
			reject(errors, ExceptionMessageKey.PWD_CONFIRM_NOT_MATCH);
		}
		if (lengthValidation && password.length() < config.getMinLength()) {
			reject(errors, ExceptionMessageKey.PWD_TOO_SHORT);
		}
		if (lengthValidation && config.getMaxLength() > 0 && password.length() > config.getMaxLength()) {
			reject(errors, ExceptionMessageKey.PWD_TOO_LONG);
		}
		if (includeValidation && (contains(password, user.getLoginId()) || contains(password, user.getName()))) {
			reject(errors, ExceptionMessageKey.PWD_INCLUDE_USER_INFO);
		}
	}

	private static boolean contains(String password, String part) {
		return StringUtil.isNotEmpty(part) && StringUtil.containsIgnoreCase(password, part.replace(" ", ""));
	}

	/**
	 * Records the error on the "newPassword" field, even when the errors are bound to another
	 * object (the policy), so that callers read it as the first field error.
	 */
	private static void reject(Errors errors, ExceptionMessageKey key) {
		if (errors instanceof BindingResult) {
			((BindingResult) errors).addError(new FieldError(errors.getObjectName(), "newPassword", null, false,
					new String[] { key.name() }, null, key.getName()));
		} else {
			errors.rejectValue("newPassword", key.name(), key.getName());
		}
	}
}
