/*
 * Flat copy of a SyncQuery for answers: the constructor reads each of the entity's fields and
 * keeps the query type as its constant's name rather than the enum.
 */
package com.evladex.go.sync.domain.model;

import java.util.Date;

import com.evladex.go.sync.domain.SyncQuery;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's legacy sync query (queryType one of SyncQuery.QueryType), with how its last run
 * went.
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncQueryModel {

	private Long id;

	private Long companyId;

	private String queryType;

	private String jdbcKey;

	private String query;

	private String description;

	private Date lastExecutedAt;

	private String lastResult;

	private Date createdAt;

	private Date updatedAt;

	public SyncQueryModel(SyncQuery query) {
		this.id = query.getId();
		this.companyId = query.getCompanyId();
		// name() gives the constant's name, e.g. DEPT_MEMBER; an entity with no query type set
		// makes this line throw NullPointerException.
		this.queryType = query.getQueryType().name();
		this.jdbcKey = query.getJdbcKey();
		this.query = query.getQuery();
		this.description = query.getDescription();
		this.lastExecutedAt = query.getLastExecutedAt();
		this.lastResult = query.getLastResult();
		this.createdAt = query.getCreatedAt();
		this.updatedAt = query.getUpdatedAt();
	}
}
