package com.evladex.go.core.component;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Resolves message keys from the messages bundle in the current request's locale. An instance
 * made with new (as SurveyDuplicateRequestCheck makes one) uses the bundle of the bean.
 */
@Component
public class MessageSourceHelper {

	private static MessageSource messageSource;

	@Autowired
	public void setMessageSource(MessageSource messageSource) {
		MessageSourceHelper.messageSource = messageSource;
	}

	public String getMessage(String code, Object... args) {
		return getMessage(LocaleContextHolder.getLocale(), code, args);
	}

	public String getMessage(Locale locale, String code, Object... args) {
		return messageSource.getMessage(code, args, code, locale);
	}
}
