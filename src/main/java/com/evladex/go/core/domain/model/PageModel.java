package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of results: the content, its paging and an optional extra parameter sent along.
 */
@Getter
@Setter
@NoArgsConstructor
public class PageModel<T> {

	private List<T> content = new ArrayList<>();

	private PageInfo pageInfo;

	private Object extParameter;

	public PageModel(List<T> content, PageInfo pageInfo) {
		this.content = content;
		this.pageInfo = pageInfo;
	}
}
