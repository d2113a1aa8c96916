/*
 * Spring Data queries on reports by reporter, folder, series, state and time.
 */
package com.evladex.go.report.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.Report;

public interface ReportRepository extends JpaRepository<Report, Long> {

	Page<Report> findByReporterIdAndStatus(Long reporterId, Report.Status status, Pageable pageable);

	Page<Report> findByFolderIdAndStatus(Long folderId, Report.Status status, Pageable pageable);

	Page<Report> findByFolderIdAndStatusAndReporterId(Long folderId, Report.Status status, Long reporterId, Pageable pageable);

	/**
	 * Lists the reports of one series in creation order of id.
	 */
	List<Report> findBySeriesIdOrderByIdAsc(Long seriesId);

	/**
	 * Sorts by closedAt, the due time makeSeriesIfDue sets to the last millisecond of the series
	 * day.
	 */
	List<Report> findByReporterIdAndStatusOrderByClosedAtAsc(Long reporterId, Report.Status status);

	/**
	 * Between includes both ends; the pageable only bounds the list, with no total count.
	 */
	List<Report> findByReporterIdAndStatusAndClosedAtBetween(Long reporterId, Report.Status status, Date from, Date to, Pageable pageable);

	/**
	 * Loads all reports of the folders for deletion or attachment removal.
	 */
	List<Report> findByFolderIdIn(Collection<Long> folderIds);

	/** The reporter's report of the folder before the given one. */
	Report findFirstByFolderIdAndReporterIdAndIdLessThanAndSeriesIdNotNullOrderByIdDesc(Long folderId, Long reporterId, Long id);

	/**
	 * Scans by creation time in id order, one page at a time.
	 */
	List<Report> findByStatusAndCreatedAtBetweenOrderByIdAsc(Report.Status status, Date from, Date to, Pageable pageable);

	List<Report> findByIdIn(Collection<Long> ids);
}
