/*
 * Queries day records by their date text; the Between ranges compare yyyy-MM-dd strings, which
 * sort as the dates do.
 */
package com.evladex.go.ehr.attnd.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.attnd.domain.AttndRecord;

public interface AttndRecordRepository extends JpaRepository<AttndRecord, Long> {

	List<AttndRecord> findByLogDate(String logDate);

	List<AttndRecord> findByLogDateBetween(String from, String to);

	List<AttndRecord> findByCompanyIdAndLogDateBetween(Long companyId, String from, String to);

	/**
	 * Null when the user has no record that day; the unique user and date constraint allows at
	 * most one.
	 */
	AttndRecord findByUserIdAndLogDate(Long userId, String logDate);

	List<AttndRecord> findByUserIdAndLogDateBetweenOrderByLogDate(Long userId, String from, String to);

	List<AttndRecord> findByUserIdInAndLogDateBetweenOrderByLogDate(Collection<Long> userIds, String from, String to);
}
