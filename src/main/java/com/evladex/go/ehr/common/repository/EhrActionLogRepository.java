/*
 * Finds one module's action logs for a user whose baseDate starts with a prefix, so passing
 * yyyy-MM selects every day of that month.
 */
package com.evladex.go.ehr.common.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.common.domain.EhrActionLog;

public interface EhrActionLogRepository extends JpaRepository<EhrActionLog, Long> {

	Page<EhrActionLog> findByModuleAndUserIdAndBaseDateStartingWith(String module, Long userId, String month, Pageable pageable);
}
