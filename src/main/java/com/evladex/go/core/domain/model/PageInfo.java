package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Paging of a {@link PageModel}: the 0-based page, the page size (offset) and the total number
 * of elements.
 */
@Getter
@Setter
@NoArgsConstructor
public class PageInfo {

	private int page;
	private int offset;
	private long total;

	public PageInfo(int page, int offset, long total) {
		this.page = page;
		this.offset = offset;
		this.total = total;
	}
}
