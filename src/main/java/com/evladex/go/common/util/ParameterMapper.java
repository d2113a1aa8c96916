package com.evladex.go.common.util;

import org.springframework.web.bind.support.WebRequestDataBinder;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Copies request parameters onto the bean properties of the same name.
 */
public final class ParameterMapper {

	private ParameterMapper() {
	}

	/**
	 * Binds the request's parameters onto target through its setters and returns target. A
	 * parameter that cannot be converted (for example page=abc) is skipped, so the property keeps
	 * its earlier value; parameters without a matching property are ignored.
	 */
	public static <T> T requestParameterToObject(NativeWebRequest webRequest, T target) {
		WebRequestDataBinder binder = new WebRequestDataBinder(target);
		binder.bind(webRequest);
		return target;
	}
}
