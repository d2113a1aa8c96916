package com.evladex.go.core.service.auth.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A search over app authorities: the company, a keyword and the page.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppAuthSearchModel {

	private Long companyId;
	private String keyword;
	private int page;
	private int offset = 20;
}
