package com.evladex.go.core.component;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Reads multipart (file upload) requests for every servlet; the dispatchers look it up by its
 * bean name.
 */
@Component("multipartResolver")
public class UploadMultipartResolver extends CommonsMultipartResolver {

	public UploadMultipartResolver() {
		setDefaultEncoding("UTF-8");
	}
}
