/*
 * Spring Data repository of vacation history rows: one row scoped to its company and user, a
 * term's rows by ascending id, and a company's rows newest first.
 */
package com.evladex.go.ehr.vacation.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.vacation.domain.VacationHistory;

public interface VacationHistoryRepository extends JpaRepository<VacationHistory, Long> {

	VacationHistory findByIdAndCompanyIdAndUserId(Long id, Long companyId, Long userId);

	List<VacationHistory> findByVacationIdOrderById(Long vacationId);

	List<VacationHistory> findByCompanyIdOrderByIdDesc(Long companyId);
}
