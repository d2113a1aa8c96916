/*
 * Spring Data queries for welfare rows, derived from the method names: one user's row of a year,
 * or every row of a company's year.
 */
package com.evladex.go.ehr.welfare.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.welfare.domain.Welfare;

public interface WelfareRepository extends JpaRepository<Welfare, Long> {

	Welfare findByUserIdAndYear(Long userId, String year);

	List<Welfare> findByCompanyIdAndYear(Long companyId, String year);
}
