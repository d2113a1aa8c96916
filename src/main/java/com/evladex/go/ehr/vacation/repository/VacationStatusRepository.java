/*
 * Spring Data repository of a company's vacation kinds, listed by id, with either all of them or
 * only the enabled ones.
 */
package com.evladex.go.ehr.vacation.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.vacation.domain.VacationStatus;

public interface VacationStatusRepository extends JpaRepository<VacationStatus, Long> {

	List<VacationStatus> findByCompanyIdOrderById(Long companyId);

	List<VacationStatus> findByCompanyIdAndEnabledTrueOrderById(Long companyId);
}
