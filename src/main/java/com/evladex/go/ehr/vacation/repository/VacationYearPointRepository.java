/*
 * Spring Data repository of working-year rules; ordering by year lets a caller keep the last rule
 * whose year has been reached.
 */
package com.evladex.go.ehr.vacation.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.vacation.domain.VacationYearPoint;

public interface VacationYearPointRepository extends JpaRepository<VacationYearPoint, Long> {

	List<VacationYearPoint> findByCompanyIdOrderByYear(Long companyId);
}
