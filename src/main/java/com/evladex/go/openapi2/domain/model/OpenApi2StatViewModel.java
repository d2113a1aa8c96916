/*
 * Holds one row of the per-client, per-API call counts, which the statistics query builds through
 * the constructor below.
 */
package com.evladex.go.openapi2.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The calls of one API by one client: how many succeeded and failed, and the last one.
 */
@Getter
@Setter
@NoArgsConstructor
public class OpenApi2StatViewModel {

	private String clientId;

	private String apiType;

	private String category;

	private String apiName;

	private String httpMethod;

	private long successCount;

	private long failCount;

	private long totalCount;

	private Date lastCalledAt;

	/**
	 * The query passes its SUM and COUNT as Long values; a null count is taken as zero.
	 */
	public OpenApi2StatViewModel(String clientId, String apiType, String category, String apiName, String httpMethod,
			Long successCount, Long totalCount, Date lastCalledAt) {
		this.clientId = clientId;
		this.apiType = apiType;
		this.category = category;
		this.apiName = apiName;
		this.httpMethod = httpMethod;
		this.successCount = successCount == null ? 0 : successCount;
		this.totalCount = totalCount == null ? 0 : totalCount;
		// Derived rather than queried: for example, 7 calls with 5 successes give a failCount of
		// 2.
		this.failCount = this.totalCount - this.successCount;
		this.lastCalledAt = lastCalledAt;
	}
}
