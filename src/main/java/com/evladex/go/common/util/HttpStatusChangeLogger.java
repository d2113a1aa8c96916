package com.evladex.go.common.util;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Logs, at debug level, which exception turned a request's answer into an error status, with
 * the request's method and URI when a request is bound to the thread.
 */
public final class HttpStatusChangeLogger {

	private static final Logger log = LoggerFactory.getLogger(HttpStatusChangeLogger.class);

	private HttpStatusChangeLogger() {
	}

	public static void log(Throwable ex) {
		if (!log.isDebugEnabled() || ex == null) {
			return;
		}
		String request = "-";
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			HttpServletRequest req = ((ServletRequestAttributes) attributes).getRequest();
			request = req.getMethod() + " " + req.getRequestURI();
		}
		log.debug("HTTP status changed by {} [{}] on {}", ex.getClass().getName(), ex.getMessage(), request);
	}
}
