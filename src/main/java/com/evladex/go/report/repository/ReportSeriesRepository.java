/*
 * Spring Data queries on a folder's series by date.
 */
package com.evladex.go.report.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportSeries;

public interface ReportSeriesRepository extends JpaRepository<ReportSeries, Long> {

	/**
	 * makeSeriesIfDue calls this first so a day gets at most one series.
	 */
	boolean existsByFolderIdAndSeriesDate(Long folderId, String seriesDate);

	Page<ReportSeries> findByFolderId(Long folderId, Pageable pageable);

	/**
	 * deleteReportFolder walks this list to delete each series with its comments.
	 */
	List<ReportSeries> findByFolderIdOrderBySeriesDateDesc(Long folderId);
}
