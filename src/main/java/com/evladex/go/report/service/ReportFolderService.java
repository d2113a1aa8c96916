package com.evladex.go.report.service;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CommentHelper;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.ReportSeries;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.report.exception.NotFoundReportFolderException;
import com.evladex.go.report.repository.ReportFavoriteRepository;
import com.evladex.go.report.repository.ReportFolderRepository;
import com.evladex.go.report.repository.ReportFormRepository;
import com.evladex.go.report.repository.ReportRepository;
import com.evladex.go.report.repository.ReportSeriesRepository;

/**
 * Report folders as a whole (state, deletion, viewers, the series their rule makes) and who may do
 * what in them: the folders of his departments, and those he reports to or views, are a user's to
 * read; a folder's creator, the heads of its department and the site admin manage it. In a
 * private folder a reporter reads only his own reports.
 */
@Service
@Transactional
public class ReportFolderService {

	/** The keys of getSearchReportFoldersIds. */
	public static final String PRIVATE = "private";
	public static final String NONPRIVATE = "nonprivate";

	@Autowired
	private ReportFolderRepository folderRepository;
	@Autowired
	private ReportSeriesRepository seriesRepository;
	@Autowired
	private ReportRepository reportRepository;
	@Autowired
	private ReportFormRepository formRepository;
	@Autowired
	private ReportFavoriteRepository favoriteRepository;
	@Autowired
	private ReportIndexImportService indexImportService;
	@Autowired
	private DeptMemberRepository deptMemberRepository;
	@Autowired
	private UserService userService;
	@Autowired
	private SessionContext sessionContext;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CommentHelper commentHelper;

	/** Opens or closes the folders; a periodic folder opened gets today's series when due. */
	@Transactional(rollbackFor = ParseException.class)
	public void setReportFolderStatus(Long userId, List<Long> ids, ReportFolder.Status status) throws ParseException {
		for (Long id : ids) {
			ReportFolder folder = getManagedFolder(userId, id);
			folder.setStatus(status);
			folder.setClosedAt(status == ReportFolder.Status.INACTIVE ? new Date() : null);
			makeSeriesIfDue(folder, DateTime.now());
		}
	}

	/** Deletes the folders with their series, reports, comments, attachments and forms. */
	public void deleteReportFolder(Long userId, List<Long> ids) {
		for (Long id : ids) {
			ReportFolder folder = getManagedFolder(userId, id);
			List<Long> folderIds = Collections.singletonList(id);
			reportRepository.findByFolderIdIn(folderIds).forEach(this::removeReport);
			for (ReportSeries series : seriesRepository.findByFolderIdOrderBySeriesDateDesc(id)) {
				commentHelper.deleteAll(ReportWebService.SERIES_COMMENT_OWNER, series.getId());
				seriesRepository.delete(series);
			}
			formRepository.delete(formRepository.findByReportFolderIdIn(folderIds));
			favoriteRepository.deleteByFolderId(id);
			folderRepository.delete(folder);
		}
	}

	/** Whether a folder the user reads is closed. */
	@Transactional(readOnly = true)
	public Boolean isFolderClosedCheck(Long userId) {
		return folderRepository.findReadable(getUser(userId).getCompanyId(), userId, ReportFolder.Status.INACTIVE, new PageRequest(0, 1))
				.getTotalElements() > 0;
	}

	/**
	 * The folders the user may search (of folderIds, when given): under NONPRIVATE those whose
	 * reports he reads all, under PRIVATE those where he reads his own only.
	 */
	@Transactional(readOnly = true)
	public HashMap<String, List<Long>> getSearchReportFoldersIds(List<Long> folderIds, Long userId) {
		HashMap<String, List<Long>> ids = new HashMap<>();
		ids.put(PRIVATE, new ArrayList<>());
		ids.put(NONPRIVATE, new ArrayList<>());
		for (ReportFolder folder : folderRepository.findReadable(getUser(userId).getCompanyId(), userId)) {
			if (folderIds == null || folderIds.contains(folder.getId())) {
				ids.get(readsAll(userId, folder) ? NONPRIVATE : PRIVATE).add(folder.getId());
			}
		}
		return ids;
	}

	/** Removes the attachments of the folders' reports (their files only; the reports stay). */
	public void deleteAttachFileByFolders(List<Long> ids) {
		for (Long id : ids) {
			getManagedFolder(sessionContext.getSessionUserId(), id);
		}
		for (Report report : reportRepository.findByFolderIdIn(ids)) {
			attachFileHelper.deleteAttachFiles(ReportWebService.ATTACH_OWNER, report.getId());
			indexImportService.indexReport(report);
		}
	}

	/** Lets the user read all reports of the folders. */
	public void setFolderViewer(List<Long> folderIds, Long userId) {
		User viewer = getUser(userId);
		for (Long id : folderIds) {
			ReportFolder folder = getManagedFolder(sessionContext.getSessionUserId(), id);
			if (!folder.getCompanyId().equals(viewer.getCompanyId())) {
				throw new NotFoundUserException("user not in the folder's company: " + userId);
			}
			folder.getViewerIds().add(userId);
		}
	}

	public void deleteFolderViewer(Long folderId, Long userId) {
		getManagedFolder(sessionContext.getSessionUserId(), folderId).getViewerIds().remove(userId);
	}

	/**
	 * Makes the folder's series of the day, with a report due from each reporter until the day
	 * ends, when the folder is active and periodic, its rule fires that day and there is none yet;
	 * ParseException for a rule that is no cron expression.
	 */
	public void makeSeriesIfDue(ReportFolder folder, DateTime date) throws ParseException {
		DateTime start = date.withTimeAtStartOfDay();
		String seriesDate = start.toString("yyyy-MM-dd");
		if (folder.getStatus() != ReportFolder.Status.ACTIVE || folder.getReportType() != ReportFolder.ReportType.PERIODIC) {
			return;
		}
		Date next = new CronExpression(folder.getRepeatRule()).getNextValidTimeAfter(start.minusMillis(1).toDate());
		if (next != null && next.before(start.plusDays(1).toDate()) && !seriesRepository.existsByFolderIdAndSeriesDate(folder.getId(), seriesDate)) {
			ReportSeries series = seriesRepository.save(new ReportSeries(folder.getId(), seriesDate));
			for (Long reporterId : folder.getReporterIds()) {
				Report report = new Report();
				report.setFolderId(folder.getId());
				report.setSeriesId(series.getId());
				report.setReporterId(reporterId);
				report.setClosedAt(start.plusDays(1).minusMillis(1).toDate());
				reportRepository.save(report);
			}
		}
	}

	/** Deletes a report with its comments, attachments and index entry. */
	public void removeReport(Report report) {
		commentHelper.deleteAll(ReportWebService.COMMENT_OWNER, report.getId());
		attachFileHelper.deleteAttachFiles(ReportWebService.ATTACH_OWNER, report.getId());
		reportRepository.delete(report);
		indexImportService.removeReport(report.getId());
	}

	/** A folder of the session user's company; NotFoundReportFolderException if none. */
	@Transactional(readOnly = true)
	public ReportFolder getFolder(Long folderId) {
		ReportFolder folder = folderId == null ? null : folderRepository.findOne(folderId);
		if (folder == null || !folder.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundReportFolderException("report folder not found: " + folderId);
		}
		return folder;
	}

	public ReportFolder getReadableFolder(Long userId, Long folderId) {
		ReportFolder folder = getFolder(folderId);
		if (!canRead(userId, folder)) {
			throw new UnauthorizedException("no access to the report folder: " + folderId);
		}
		return folder;
	}

	public ReportFolder getManagedFolder(Long userId, Long folderId) {
		ReportFolder folder = getFolder(folderId);
		if (!canManage(userId, folder)) {
			throw new UnauthorizedException("not a manager of the report folder: " + folderId);
		}
		return folder;
	}

	/** A report the user may read; NotFoundReportException if there is none. */
	@Transactional(readOnly = true)
	public Report getReadableReport(Long userId, Long reportId) {
		Report report = reportId == null ? null : reportRepository.findOne(reportId);
		if (report == null) {
			throw new NotFoundReportException("report not found: " + reportId);
		}
		ReportFolder folder = getReadableFolder(userId, report.getFolderId());
		if (!readsAll(userId, folder) && !report.getReporterId().equals(userId)) {
			throw new UnauthorizedException("no access to the report: " + reportId);
		}
		return report;
	}

	public boolean canRead(Long userId, ReportFolder folder) {
		return isDeptMember(userId, folder.getDeptId()) || folder.getReporterIds().contains(userId) || folder.getViewerIds().contains(userId)
				|| canManage(userId, folder);
	}

	public boolean canManage(Long userId, ReportFolder folder) {
		return userId.equals(folder.getCreatorId()) || isDeptManager(userId, folder.getDeptId());
	}

	/** Whether the user reads all reports of the folder, not only his own. */
	public boolean readsAll(Long userId, ReportFolder folder) {
		return !folder.isPrivateFolder() || folder.getViewerIds().contains(userId) || canManage(userId, folder);
	}

	/** A head of the department, or the site admin (the session's) of its company. */
	public boolean isDeptManager(Long userId, Long deptId) {
		DeptMember member = deptId == null ? null : deptMemberRepository.findByDeptIdAndUserId(deptId, userId);
		return member != null && member.isMaster() || sessionContext.isSiteAdmin() && userId.equals(sessionContext.getSessionUserId());
	}

	public boolean isDeptMember(Long userId, Long deptId) {
		return deptId != null && deptMemberRepository.findByDeptIdAndUserId(deptId, userId) != null;
	}

	public User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundUserException("user not found: " + userId);
		}
		return user;
	}
}
