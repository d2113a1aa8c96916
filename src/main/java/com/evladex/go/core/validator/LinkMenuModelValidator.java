package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.model.LinkMenuModel;

/**
 * A messenger link needs a name (at most 50 characters) and a URL: an http(s) address or a path
 * in the site.
 */
@Component
public class LinkMenuModelValidator implements Validator {

	static final int NAME_LENGTH = 50;

	@Override
	public boolean supports(Class<?> clazz) {
		return LinkMenuModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		LinkMenuModel model = (LinkMenuModel) target;
		String name = model.getName() == null ? "" : model.getName().trim();
		if (name.isEmpty() || name.length() > NAME_LENGTH) {
			errors.rejectValue("name", "INVALID_DATA");
		}
		String url = model.getUrl() == null ? "" : model.getUrl().trim();
		if (url.isEmpty() || url.contains(" ") || url.contains(":") && !url.startsWith("http://") && !url.startsWith("https://")) {
			errors.rejectValue("url", "INVALID_DATA");
		}
	}
}
