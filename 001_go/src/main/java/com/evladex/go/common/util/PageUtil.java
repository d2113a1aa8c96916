package com.evladex.go.common.util;

import org.springframework.data.domain.PageRequest;

/**
 * Builds page requests.
 */
public final class PageUtil {

	public static final int DEFAULT_PAGE_SIZE = 20;

	private PageUtil() {
	}

	/**
	 * The first page of DEFAULT_PAGE_SIZE, unsorted.
	 */
	public static PageRequest createDefaultPage() {
		return new PageRequest(0, DEFAULT_PAGE_SIZE);
	}
}
