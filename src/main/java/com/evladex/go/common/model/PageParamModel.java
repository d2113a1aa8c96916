package com.evladex.go.common.model;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.util.StringUtil;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Paging request parameters: page (0-based), offset (page size), property and direction of the
 * sort. Starts from the {@link PageParamDefault} values and is then filled from the request.
 */
@Getter
@Setter
public class PageParamModel {

	private int page;
	private int offset;
	private String property;
	private String direction;

	/** The defaults of {@link PageParamDefault}. */
	public PageParamModel() {
		this(0, 20, "", "asc");
	}

	public PageParamModel(PageParamDefault defaults) {
		this(defaults.page(), defaults.offset(), defaults.property(), defaults.direction());
	}

	private PageParamModel(int page, int offset, String property, String direction) {
		this.page = page;
		this.offset = offset;
		this.property = property;
		this.direction = direction;
	}

	/**
	 * The page as a Spring Data Pageable, sorted by property when one is given (ascending unless
	 * direction is "desc").
	 *
	 * @throws InvalidParameterException for a negative page, a page size below 1 or a direction
	 *         other than asc or desc
	 */
	public Pageable getPageable() {
		if (page < 0 || offset < 1) {
			throw new InvalidParameterException("page must be 0 or more and offset 1 or more.");
		}
		if (StringUtil.isEmpty(property)) {
			return new PageRequest(page, offset);
		}
		Sort.Direction sortDirection = Sort.Direction.ASC;
		if (StringUtil.isNotEmpty(direction)) {
			sortDirection = Sort.Direction.fromStringOrNull(direction);
			if (sortDirection == null) {
				throw new InvalidParameterException("direction must be asc or desc.");
			}
		}
		return new PageRequest(page, offset, new Sort(sortDirection, property));
	}
}
