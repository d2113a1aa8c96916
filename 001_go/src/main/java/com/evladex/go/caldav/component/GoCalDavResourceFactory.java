package com.evladex.go.caldav.component;

import io.milton.http.ResourceFactory;
import io.milton.resource.Resource;

import org.springframework.stereotype.Component;

/**
 * The CalDAV resources the milton filter serves under /caldav/. The calendar module is not joined
 * yet, so there are no calendar resources: every path answers "not found".
 */
@Component
public class GoCalDavResourceFactory implements ResourceFactory {

	@Override
	public Resource getResource(String host, String path) {
		return null;
	}
}
