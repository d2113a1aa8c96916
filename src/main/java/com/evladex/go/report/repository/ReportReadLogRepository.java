/*
 * Spring Data paging of a series' read records, highest id first, which is newest first under
 * identity ids.
 */
package com.evladex.go.report.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportReadLog;

public interface ReportReadLogRepository extends JpaRepository<ReportReadLog, Long> {

	Page<ReportReadLog> findBySeriesIdOrderByIdDesc(Long seriesId, Pageable pageable);
}
