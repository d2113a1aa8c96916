/*
 * Lists a company's line rules ordered by ascending sortOrder.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprLineRule;

public interface ApprLineRuleRepository extends JpaRepository<ApprLineRule, Long> {

	List<ApprLineRule> findByCompanyIdOrderBySortOrderAsc(Long companyId);
}
