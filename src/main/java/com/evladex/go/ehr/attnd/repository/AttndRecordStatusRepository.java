/*
 * Finds the status rows of one user or of a whole company over an inclusive yyyy-MM-dd range,
 * compared as text.
 */
package com.evladex.go.ehr.attnd.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.attnd.domain.AttndRecordStatus;

public interface AttndRecordStatusRepository extends JpaRepository<AttndRecordStatus, Long> {

	List<AttndRecordStatus> findByUserIdAndLogDateBetween(Long userId, String from, String to);

	List<AttndRecordStatus> findByCompanyIdAndLogDateBetween(Long companyId, String from, String to);
}
