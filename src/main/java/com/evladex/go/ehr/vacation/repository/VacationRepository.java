/*
 * Spring Data repository of vacation terms. The dates are kept as yyyy-MM-dd strings, so the range
 * queries compare them as text, which sorts them in calendar order.
 */
package com.evladex.go.ehr.vacation.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.vacation.domain.Vacation;

public interface VacationRepository extends JpaRepository<Vacation, Long> {

	List<Vacation> findByUserIdOrderByStartDateDesc(Long userId);

	/**
	 * Callers pass the same day as both start and end, which finds a term whose range holds that
	 * day; only the first match comes back.
	 */
	Vacation findFirstByUserIdAndStartDateLessThanEqualAndEndDateGreaterThanEqual(Long userId, String start, String end);

	List<Vacation> findByExpiredFalseAndEndDateLessThan(String date);

	List<Vacation> findByStartDateLessThanEqualAndEndDateGreaterThanEqual(String start, String end);

	List<Vacation> findByCompanyId(Long companyId);
}
