/*
 * Exposes sign-in history rows for filtered reads through specifications and removes a whole
 * company's rows in one bulk delete.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.LoginHistory;

/**
 * The sign-in records read as the access log (LoginHistoryManager writes them).
 */
public interface UserAccessLogRepository extends JpaRepository<LoginHistory, Long>, JpaSpecificationExecutor<LoginHistory> {

	/**
	 * Bulk JPQL delete: it skips entity callbacks and cascades, needs a running transaction, and
	 * returns the number of rows removed.
	 */
	@Modifying
	@Query("delete from LoginHistory h where h.companyId = :companyId")
	int deleteByCompany(@Param("companyId") Long companyId);
}
