/*
 * Validates the sign-in settings; the fail limit and the sign-out address are checked
 * independently.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.LogInOutConfigModel;

/**
 * Checks the sign-in settings: at most 100 failed sign-ins before locking, a sign-out address in the site or http(s).
 */
@Component
public class LogInOutConfigModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return LogInOutConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		LogInOutConfigModel model = (LogInOutConfigModel) target;
		// Both ends are allowed: 0 and 100 pass, while -1 and 101 fail.
		if (model.getLoginFailLimit() < 0 || model.getLoginFailLimit() > 100) {
			errors.rejectValue("loginFailLimit", "INVALID_DATA");
		}
		String url = model.getLogoutUrl();
		// Null or empty means no address. The value is not trimmed, so " /home" fails, while any
		// text after a leading slash is accepted.
		if (url != null && !url.isEmpty() && !url.startsWith("/") && !url.matches("https?://\\S+")) {
			errors.rejectValue("logoutUrl", "INVALID_DATA");
		}
	}
}
