/*
 * Spring Data lookup of a department's separators, unsorted.
 */
package com.evladex.go.report.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportSeparator;

public interface ReportSeparatorRepository extends JpaRepository<ReportSeparator, Long> {

	List<ReportSeparator> findByDeptId(Long deptId);
}
