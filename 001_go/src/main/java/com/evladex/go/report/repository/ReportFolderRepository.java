package com.evladex.go.report.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportFolder;

public interface ReportFolderRepository extends JpaRepository<ReportFolder, Long> {

	List<ReportFolder> findByStatusAndReportType(ReportFolder.Status status, ReportFolder.ReportType reportType);
}
