/*
 * Validates the company's display images; each field is checked on its own and gets its own error.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.EtcConfigPostModel;

/**
 * Checks a company's other settings: each display image is empty, a path in the site or an http(s) address.
 */
@Component
public class EtcConfigPostModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return EtcConfigPostModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		EtcConfigPostModel model = (EtcConfigPostModel) target;
		checkImage(errors, "loginThumb", model.getLoginThumb());
		checkImage(errors, "mobileThumb", model.getMobileThumb());
		checkImage(errors, "faviconPath", model.getFaviconPath());
	}

	private static void checkImage(Errors errors, String field, String value) {
		// The ".." test reads the raw value. The pattern allows an optional scheme or leading
		// slash followed by text with no spaces or colons, or else an http(s) address. So
		// "img/a.png" passes and "data:x" fails on its colon.
		if (value != null && !value.trim().isEmpty() && (value.contains("..") || !value.trim().matches("(https?://|/)?[^\\s:]*|https?://\\S+"))) {
			errors.rejectValue(field, "INVALID_DATA");
		}
	}
}
