/*
 * Builds a redirect target that carries the current request's path and query as an encoded
 * returnUrl parameter.
 */
package com.evladex.go.config.servlet.filter.shiro;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroFilterHelper {
	private static final Logger log = LoggerFactory.getLogger(ShiroFilterHelper.class);

	/**
	 * Example: request /board/list?page=2 with url /passwordChange gives
	 * /passwordChange?returnUrl=%2Fboard%2Flist%3Fpage%3D2. If encoding throws, the bare url is
	 * returned without returnUrl.
	 */
	static String generateRedirectUrl(HttpServletRequest request, String url) {
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();

		StringBuffer returnURL = new StringBuffer(requestURI);
		returnURL.append((queryString != null) ? ('?' + queryString) : "");

		String encodedURL = null;
		try {
			encodedURL = URLEncoder.encode(returnURL.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error("Unexpected exception.", e);

			return url;
		}

		StringBuffer redirectUrl = new StringBuffer(url);
		redirectUrl.append("?returnUrl=").append(encodedURL);
		return redirectUrl.toString();
	}
}
