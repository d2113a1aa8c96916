package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.ChatConfigModel;

/**
 * Checks a company's chat settings: a chat server address given must be an http(s) address.
 */
@Component
public class ChatConfigModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ChatConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		String url = ((ChatConfigModel) target).getBoshUrl();
		if (url != null && !url.isEmpty() && !url.matches("https?://\\S+")) {
			errors.rejectValue("boshUrl", "INVALID_DATA");
		}
	}
}
