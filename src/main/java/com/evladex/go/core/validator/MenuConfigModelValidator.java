/*
 * Validates menu settings; the URL rule applies only to menus that name no app.
 */
package com.evladex.go.core.validator;

import java.util.Locale;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.MenuConfigModel;

/**
 * A menu needs a name (at most 100 characters); a link menu (of no app) needs its URL, a path in
 * the site or an http(s) address.
 */
@Component
public class MenuConfigModelValidator implements Validator {

	static final int NAME_LENGTH = 100;

	@Override
	public boolean supports(Class<?> clazz) {
		return MenuConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		MenuConfigModel model = (MenuConfigModel) target;
		// Blankness is judged on the trimmed name, but length on the raw one.
		if (StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty() || model.getName().length() > NAME_LENGTH) {
			errors.rejectValue("name", "INVALID_DATA");
		}
		String url = model.getUrl() == null ? "" : model.getUrl().trim();
		// Menus tied to an app skip the URL check entirely.
		if (StringUtil.isEmpty(model.getAppName()) && (url.isEmpty() || url.contains(" ") || !isAllowedUrl(url))) {
			errors.rejectValue("url", "INVALID_DATA");
		}
	}

	private static boolean isAllowedUrl(String url) {
		String lower = url.toLowerCase(Locale.ROOT);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return true;
		}
		int colon = url.indexOf(':');
		// No colon means a relative path or a plain name, which is accepted.
		if (colon < 0) {
			return true;
		}
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c);
			// A colon after '/', '?' or '#' belongs to a path or query: "/page?t=10:30" passes,
			// while "mailto:x" reaches the false below.
			if (i >= 0 && i < colon) {
				return true;
			}
		}
		return false;
	}
}
