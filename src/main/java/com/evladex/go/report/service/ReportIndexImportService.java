package com.evladex.go.report.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CommentHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.repository.ReportFolderRepository;
import com.evladex.go.report.repository.ReportRepository;

/**
 * The report collection of the search index: one entry per written report. Its key "access"
 * holds "F" + folder id (for readers of every report of the folder) and "F" + folder id + "U" +
 * reporter id (for a reporter who reads only his own); its texts are the folder's name (title),
 * the content, the comments, the reporter's name and the attachments (names, and the text of text
 * files).
 */
@Service
public class ReportIndexImportService extends IndexImportService {

	public static final String COLLECTION = "report";

	@Autowired
	private ReportRepository reportRepository;
	@Autowired
	private ReportFolderRepository folderRepository;
	@Autowired
	private UserService userService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CommentHelper commentHelper;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		return reportRepository.findByStatusAndCreatedAtBetweenOrderByIdAsc(Report.Status.DONE, from == null ? new Date(0) : from,
				to == null ? new Date(Long.MAX_VALUE) : to, pageable).stream().map(this::toDocument).collect(Collectors.toList());
	}

	/** Writes the report's entry anew; a report not written has none. */
	public void indexReport(Report report) {
		if (report.getStatus() == Report.Status.DONE) {
			searchIndex.save(COLLECTION, toDocument(report));
		} else {
			removeReport(report.getId());
		}
	}

	public void removeReport(Long reportId) {
		searchIndex.deleteById(COLLECTION, reportId);
	}

	private SearchDocument toDocument(Report report) {
		ReportFolder folder = folderRepository.findOne(report.getFolderId());
		User reporter = userService.get(report.getReporterId());
		SearchDocument document = new SearchDocument(report.getId(), report.getCreatedAt())
				.key("access", "F" + report.getFolderId())
				.key("access", "F" + report.getFolderId() + "U" + report.getReporterId())
				.text("title", folder == null ? null : folder.getName())
				.text("contents", report.getContent() == null ? null : Jsoup.parse(report.getContent()).text())
				.text("reporterName", reporter == null ? null : reporter.getName());
		commentHelper.getContents(ReportWebService.COMMENT_OWNER, report.getId()).forEach(comment -> document.text("comments", comment));
		for (AttachFile attach : attachFileHelper.getAttachFiles(ReportWebService.ATTACH_OWNER, report.getId())) {
			document.text("attachFileNames", attach.getName());
			document.text("attachFileContents", attachFileHelper.readText(attach));
		}
		return document;
	}
}
