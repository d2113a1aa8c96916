/*
 * Lets a system admin list, read, create, change and delete each company's sync queries, and list
 * the database connections they may run on. Every public method except isSameQueryType and
 * checkSystemAdmin itself calls checkSystemAdmin first, so a non-admin session fails before any
 * repository read. createAndUpdateQuery checks the company, the type, the connection name and the
 * SQL's shape, in that order, before it loads or creates the entity. It also refuses a second
 * query of the same type for one company. The class runs read-only transactions, and its two
 * writing methods override that with their own @Transactional.
 */
package com.evladex.go.sync.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.model.JdbcTemplateConfigModel;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.JdbcTemplateConfigRepository;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.sync.domain.SyncQuery;
import com.evladex.go.sync.domain.model.SyncQueryModel;
import com.evladex.go.sync.repository.SyncQueryRepository;

/**
 * The queries each company's legacy sync runs (a system admin keeps them): one per type, each a
 * single SELECT on a saved database connection.
 */
@Service
@Transactional(readOnly = true)
public class SyncQueryService {

	@Autowired
	private SyncQueryRepository syncQueryRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private JdbcTemplateConfigRepository jdbcTemplateConfigRepository;

	@Autowired
	private SystemService systemService;

	@Autowired
	private UserService userService;

	/**
	 * Supplies the id of the session's user, which checkSystemAdmin tests for the system admin
	 * role.
	 */
	@Autowired
	private SessionContext sessionContext;

	public List<SyncQueryModel> getSyncQueriesAll() {
		checkSystemAdmin();
		// Sorted by company and then by id, so each company's queries come out together.
		return toModels(syncQueryRepository.findAll(new Sort(Sort.Direction.ASC, "companyId", "id")));
	}

	public List<SyncQueryModel> getSyncQueriesByCompany(Long companyId) {
		checkSystemAdmin();
		// The company is not checked here, so an unknown company id yields an empty list rather
		// than NotFoundException.
		return toModels(syncQueryRepository.findByCompanyIdOrderByIdAsc(companyId));
	}

	public SyncQueryModel getSyncQueryByQueryId(Long queryId) {
		checkSystemAdmin();
		// getQuery throws NotFoundException for a null or unknown id, so no model is ever built
		// around null.
		return new SyncQueryModel(getQuery(queryId));
	}

	/** The database connections a company's queries may run on (every saved one, with whether it opened). */
	public List<JdbcTemplateConfigModel> getJdbcKeyByCompany(Long companyId) {
		checkSystemAdmin();
		// The company must exist even though the result does not depend on it; a null or unknown
		// id throws NotFoundException.
		checkCompany(companyId);
		return systemService.getDBConfigs();
	}

	/** Whether the company has a query of the type already. */
	public boolean isSameQueryType(Long companyId, String queryType) {
		// toType runs before the null check, so an unknown type name throws BadRequestException
		// even when companyId is null.
		SyncQuery.QueryType type = toType(queryType);
		return companyId != null && syncQueryRepository.findFirstByCompanyIdAndQueryType(companyId, type) != null;
	}

	/** Creates the query (id null) or changes the one the id names. */
	@Transactional
	public SyncQueryModel createAndUpdateQuery(SyncQueryModel model) {
		checkSystemAdmin();
		checkCompany(model.getCompanyId());
		SyncQuery.QueryType type = toType(model.getQueryType());
		// The name must match a saved connection after trimming, and the same trimmed name is what
		// setJdbcKey stores below.
		if (StringUtil.isEmpty(model.getJdbcKey()) || jdbcTemplateConfigRepository.findByName(model.getJdbcKey().trim()) == null) {
			throw new BadRequestException("no database connection named " + model.getJdbcKey());
		}
		// Trailing semicolons are stripped, so "SELECT a FROM t;;" becomes "SELECT a FROM t"; a
		// null query becomes empty and fails the check below.
		String sql = model.getQuery() == null ? "" : model.getQuery().trim().replaceAll(";+$", "");
		// After lowercasing, the text must start with "select" and whitespace ((?s) lets the rest
		// span lines), and no semicolon may remain inside; "select 1; select 2" fails on the
		// semicolon, "selectx" on the pattern.
		if (!sql.toLowerCase().matches("(?s)select\\s.*") || sql.contains(";")) {
			throw new BadRequestException("a sync query is one SELECT");
		}
		// A null id starts a new entity; a given id must name an existing query, or
		// NotFoundException is thrown.
		SyncQuery query = model.getId() == null ? new SyncQuery() : getQuery(model.getId());
		SyncQuery sameType = syncQueryRepository.findFirstByCompanyIdAndQueryType(model.getCompanyId(), type);
		// On create the id is null, so any same-type query conflicts; on update, finding the query
		// itself is allowed.
		if (sameType != null && !sameType.getId().equals(query.getId())) {
			throw new BadRequestException("sameQueryType");
		}
		// Only an existing row gets a fresh updatedAt; a new entity is left as constructed.
		if (query.getId() != null) {
			query.setUpdatedAt(new Date());
		}
		query.setCompanyId(model.getCompanyId());
		query.setQueryType(type);
		query.setJdbcKey(model.getJdbcKey().trim());
		query.setQuery(sql);
		query.setDescription(model.getDescription());
		// The model is built from what save returns, so a created query comes back with its
		// generated id.
		return new SyncQueryModel(syncQueryRepository.save(query));
	}

	/** Deletes the queries of the ids, given as "1,2,3". */
	@Transactional
	public void deleteQuery(String deleteList) {
		checkSystemAdmin();
		if (StringUtil.isEmpty(deleteList)) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		List<SyncQuery> queries = new ArrayList<>();
		// "1,,2" yields an empty piece, which Long.valueOf rejects with BadRequestException; a
		// trailing comma as in "1,2," adds nothing, because split drops trailing empty strings.
		for (String id : deleteList.split(",")) {
			try {
				// Every id is loaded before anything is deleted, so one unknown id throws
				// NotFoundException and no delete call is made.
				queries.add(getQuery(Long.valueOf(id.trim())));
			} catch (NumberFormatException e) {
				throw new BadRequestException("not a query id: " + id);
			}
		}
		syncQueryRepository.delete(queries);
	}

	private SyncQuery getQuery(Long queryId) {
		// A null id goes straight to NotFoundException without reaching findOne.
		SyncQuery query = queryId == null ? null : syncQueryRepository.findOne(queryId);
		if (query == null) {
			throw new NotFoundException("sync query not found: " + queryId);
		}
		return query;
	}

	private void checkCompany(Long companyId) {
		if (companyId == null || !companyRepository.exists(companyId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
	}

	private static SyncQuery.QueryType toType(String queryType) {
		for (SyncQuery.QueryType type : SyncQuery.QueryType.values()) {
			// Matching ignores case and surrounding spaces; null is compared as "", which no
			// constant name equals, so null always ends in BadRequestException.
			if (type.name().equalsIgnoreCase(queryType == null ? "" : queryType.trim())) {
				return type;
			}
		}
		throw new BadRequestException("unknown query type: " + queryType);
	}

	private static List<SyncQueryModel> toModels(List<SyncQuery> queries) {
		return queries.stream().map(SyncQueryModel::new).collect(Collectors.toList());
	}

	/** UnauthorizedException unless the session's user is a system admin. */
	public void checkSystemAdmin() {
		if (!userService.hasRole(sessionContext.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}
}
