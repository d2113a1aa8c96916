package com.evladex.go.core.component;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Reads multipart (file upload) requests for every servlet; the dispatchers look it up by its
 * bean name. A PUT may carry files as a POST does (as the admin's gadget spec update sends one).
 */
@Component("multipartResolver")
public class UploadMultipartResolver extends CommonsMultipartResolver {

	public UploadMultipartResolver() {
		setDefaultEncoding("UTF-8");
	}

	@Override
	public boolean isMultipart(HttpServletRequest request) {
		return request != null && ("POST".equalsIgnoreCase(request.getMethod()) || "PUT".equalsIgnoreCase(request.getMethod()))
				&& FileUploadBase.isMultipartContent(new ServletRequestContext(request));
	}
}
