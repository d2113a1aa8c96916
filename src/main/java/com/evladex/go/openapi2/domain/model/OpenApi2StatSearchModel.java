package com.evladex.go.openapi2.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Filters of the OpenAPI 2 statistics: each is optional; dates are "yyyy-MM-dd", both inclusive.
 */
@Getter
@Setter
@NoArgsConstructor
public class OpenApi2StatSearchModel {

	private String clientId;

	/** An OpenApiScope name, e.g. "org". */
	private String category;

	/** "user" or "server". */
	private String apiType;

	private String startDate;

	private String endDate;
}
