package com.evladex.go.core.component.search;

import java.util.List;

/**
 * The ids of one page of entries found, newest first, and how many were found in all.
 */
public class SearchResult {

	private final List<String> ids;

	private final long total;

	public SearchResult(List<String> ids, long total) {
		this.ids = ids;
		this.total = total;
	}

	public List<String> getIds() {
		return ids;
	}

	public long getTotal() {
		return total;
	}
}
