/*
 * Stores sync queries: it lists a company's queries in id order and fetches the first one of a
 * type for a company.
 */
package com.evladex.go.sync.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.sync.domain.SyncQuery;

public interface SyncQueryRepository extends JpaRepository<SyncQuery, Long> {

	List<SyncQuery> findByCompanyIdOrderByIdAsc(Long companyId);

	SyncQuery findFirstByCompanyIdAndQueryType(Long companyId, SyncQuery.QueryType queryType);
}
