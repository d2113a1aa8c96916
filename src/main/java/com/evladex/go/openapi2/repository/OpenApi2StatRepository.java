/*
 * Stores OpenAPI 2 call records and counts them per client, API type, category, API name and HTTP
 * method for one company's clients.
 */
package com.evladex.go.openapi2.repository;

import com.evladex.go.openapi2.domain.OpenApi2Stat;
import com.evladex.go.openapi2.domain.model.OpenApi2StatViewModel;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * In countCalls the start date is inclusive and the end date exclusive; a null clientId, category
 * or apiType drops that filter, which is why the service turns empty strings into null. Rows come
 * sorted by client, category, API name and method, each with its success total, call total and
 * latest call time.
 */
public interface OpenApi2StatRepository extends JpaRepository<OpenApi2Stat, Long> {

	/** The calls of the company's clients between the dates, counted per client and API. */
	@Query("SELECT new com.evladex.go.openapi2.domain.model.OpenApi2StatViewModel(s.clientId, s.apiType, s.category, s.apiName, s.httpMethod, "
			+ "SUM(CASE WHEN s.success = true THEN 1L ELSE 0L END), COUNT(s), MAX(s.createdAt)) FROM OpenApi2Stat s "
			+ "WHERE s.clientCompanyId = :companyId AND s.createdAt >= :startDate AND s.createdAt < :endDate "
			+ "AND (:clientId IS NULL OR s.clientId = :clientId) AND (:category IS NULL OR s.category = :category) "
			+ "AND (:apiType IS NULL OR s.apiType = :apiType) "
			+ "GROUP BY s.clientId, s.apiType, s.category, s.apiName, s.httpMethod "
			+ "ORDER BY s.clientId, s.category, s.apiName, s.httpMethod")
	List<OpenApi2StatViewModel> countCalls(@Param("companyId") Long companyId, @Param("startDate") Date startDate,
			@Param("endDate") Date endDate, @Param("clientId") String clientId, @Param("category") String category,
			@Param("apiType") String apiType);
}
