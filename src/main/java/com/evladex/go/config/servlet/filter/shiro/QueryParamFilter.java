/*
 * Rejects requests whose returnUrl parameter contains an @ sign and redirects them to the same
 * path. Requests without returnUrl, or with one lacking @, pass.
 */
package com.evladex.go.config.servlet.filter.shiro;

import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryParamFilter extends AccessControlFilter {
	private static final Logger log = LoggerFactory.getLogger(QueryParamFilter.class);
	private static final String RETURN_URL = "returnUrl";

	@Override protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
		if(!validateReturnUrl(request)) return false;
		return true;
	}

	@Override protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		// getRequestURI excludes the query string, so the redirect target no longer carries
		// returnUrl and the redirected GET passes this filter.
		WebUtils.issueRedirect(request, response, ((HttpServletRequest) request).getRequestURI());
		return false;
	}

	private boolean validateReturnUrl(ServletRequest request) {
		String returnUrl = request.getParameter(RETURN_URL);
		if(Objects.nonNull(returnUrl)) {
			if(returnUrl.contains("@")) {
				log.info("forbidden Url because contains '@' {}", returnUrl);
				return false;
			}
		}
		return true;
	}
}
