/*
 * Pages a company's audit log entries.
 */
package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AuditLog;

public interface AuditLogRepository extends JpaRepository<AuditLog, Long> {

	/**
	 * Order comes only from the Pageable's sort. Without a sort, the query sets no order.
	 */
	Page<AuditLog> findByCompanyId(Long companyId, Pageable pageable);
}
