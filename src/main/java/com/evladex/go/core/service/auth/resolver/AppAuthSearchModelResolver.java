/*
 * Builds an AppAuthSearchModel for any controller parameter of exactly that type. The company
 * comes from the session user, and keyword, page and offset come from request parameters. The page
 * and offset limits are left to the service that uses the model.
 */
package com.evladex.go.core.service.auth.resolver;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.auth.model.AppAuthSearchModel;
import com.evladex.go.core.session.SessionContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Binds an AppAuthSearchModel from the request parameters, within the session user's company.
 */
@RequiredArgsConstructor
@Component
public class AppAuthSearchModelResolver implements HandlerMethodArgumentResolver {

	@NonNull
	private final SessionContext sessionContext;

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return AppAuthSearchModel.class.equals(parameter.getParameterType());
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) {
		AppAuthSearchModel model = new AppAuthSearchModel();
		// With no session user the company stays null, and the service's search then refuses it as
		// a bad request.
		model.setCompanyId(sessionContext.getSessionUser() == null ? null : sessionContext.getSessionUser().getCompanyId());
		model.setKeyword(webRequest.getParameter("keyword"));
		String page = webRequest.getParameter("page");
		String offset = webRequest.getParameter("offset");
		// An absent or empty page or offset keeps the model's defaults of page 0 and 20 per page.
		// A non-numeric value makes parseInt throw NumberFormatException.
		if (StringUtil.isNotEmpty(page)) {
			model.setPage(Integer.parseInt(page));
		}
		if (StringUtil.isNotEmpty(offset)) {
			model.setOffset(Integer.parseInt(offset));
		}
		return model;
	}
}
