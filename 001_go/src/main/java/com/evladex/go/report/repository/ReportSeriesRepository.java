package com.evladex.go.report.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportSeries;

public interface ReportSeriesRepository extends JpaRepository<ReportSeries, Long> {

	boolean existsByFolderIdAndSeriesDate(Long folderId, String seriesDate);
}
