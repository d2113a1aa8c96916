package com.evladex.go.report.service;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CommentHelper;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.ReportFolder;

/**
 * Changes of single reports by the reporter or the folder's managers.
 */
@Service
@Transactional
public class ReportService {

	@Autowired
	private ReportFolderService folderService;
	@Autowired
	private ReportIndexImportService indexImportService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CommentHelper commentHelper;

	/**
	 * A manager lets the reporters of series reports off (EXCLUSION) or makes their reports due
	 * again (UNDONE); written reports stay as they are.
	 */
	public void setReporter(Long userId, List<Long> reportIds, Report.Status status) {
		for (Long reportId : reportIds) {
			Report report = folderService.getReadableReport(userId, reportId);
			if (!folderService.canManage(userId, folderService.getFolder(report.getFolderId()))) {
				throw new UnauthorizedException("not a manager of the folder of report " + reportId);
			}
			if (report.getSeriesId() != null && report.getStatus() != Report.Status.DONE) {
				report.setStatus(status);
			}
		}
	}

	/**
	 * The reporter or a manager deletes a report: an occasional one is gone, a series report is
	 * due again, emptied of its content, comments and attachments.
	 */
	public void deleteReport(Long userId, Long reportId) {
		Report report = folderService.getReadableReport(userId, reportId);
		ReportFolder folder = folderService.getFolder(report.getFolderId());
		if (!report.getReporterId().equals(userId) && !folderService.canManage(userId, folder)) {
			throw new UnauthorizedException("not the reporter of report " + reportId);
		}
		if (report.getSeriesId() == null) {
			folderService.removeReport(report);
			return;
		}
		commentHelper.deleteAll(ReportWebService.COMMENT_OWNER, reportId);
		attachFileHelper.deleteAttachFiles(ReportWebService.ATTACH_OWNER, reportId);
		report.setContent(null);
		report.setSubmittedAt(null);
		report.setStatus(Report.Status.UNDONE);
		report.setUpdatedAt(new Date());
		indexImportService.indexReport(report);
	}
}
