package com.evladex.go.core.controller.api.model;

import com.evladex.go.core.domain.model.PageInfo;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Response body that wraps data: for a page, its content, its paging and the page's extra
 * parameter; optionally a date (for example the time the data was read).
 */
@Getter
@Setter
@NoArgsConstructor
public class ResponseWrapper<T> extends Response {

	/** The wrapped model, or a page's content. */
	private Object data;

	private PageInfo page;

	private Object extParameter;

	private Date date;

	public ResponseWrapper(Object data) {
		this.data = data;
	}
}
