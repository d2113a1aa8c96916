package com.evladex.go.core.component;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Resolves message keys from the messages bundle in the current request's locale.
 */
@Component
public class MessageSourceHelper {

	@Autowired
	private MessageSource messageSource;

	public String getMessage(String code, Object... args) {
		return getMessage(LocaleContextHolder.getLocale(), code, args);
	}

	public String getMessage(Locale locale, String code, Object... args) {
		return messageSource.getMessage(code, args, code, locale);
	}
}
