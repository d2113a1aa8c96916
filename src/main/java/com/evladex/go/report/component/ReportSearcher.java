package com.evladex.go.report.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.model.SearchReportModel;
import com.evladex.go.report.repository.ReportFolderRepository;
import com.evladex.go.report.repository.ReportRepository;
import com.evladex.go.report.service.ReportIndexImportService;

/**
 * Finds written reports in the search index, newest first (the index's only order, whatever
 * properties names): every report of the non-private folders given, and the searcher's own of the
 * private ones. The reports are read from the database, so entries of reports deleted meanwhile
 * are left out.
 */
@Component
@Transactional(readOnly = true)
public class ReportSearcher {

	/** The text fields a simple search looks in. */
	private static final String[] ALL_FIELDS = { "title", "contents", "comments", "attachFileNames", "attachFileContents", "reporterName" };

	@Autowired
	private SearchIndex searchIndex;
	@Autowired
	private ReportRepository reportRepository;
	@Autowired
	private ReportFolderRepository folderRepository;
	@Autowired
	private OrgReader orgReader;

	/** Reports holding every word of the keyword in any of their texts. */
	public PageModel<SearchReportModel> simpleSearch(String keyword, Long reporterId, List<Long> privateFolders, List<Long> nonprivateFolders,
			Pageable pageable, String properties) {
		return search(new SearchQuery().matchAny(keyword, ALL_FIELDS), reporterId, privateFolders, nonprivateFolders, pageable);
	}

	/** Reports whose texts hold the words of each condition given (a text field each), made within fromDate and toDate. */
	public PageModel<SearchReportModel> detailSearch(Map<String, Object> conditions, Long reporterId, List<Long> privateFolders,
			List<Long> nonprivateFolders, Date fromDate, Date toDate, Pageable pageable, String properties) {
		SearchQuery query = new SearchQuery().dateRange(fromDate, toDate);
		for (String field : ALL_FIELDS) {
			Object text = conditions.get(field);
			if (text != null) {
				query.match(field, text.toString());
			}
		}
		return search(query, reporterId, privateFolders, nonprivateFolders, pageable);
	}

	private PageModel<SearchReportModel> search(SearchQuery query, Long reporterId, List<Long> privateFolders, List<Long> nonprivateFolders,
			Pageable pageable) {
		List<String> access = new ArrayList<>();
		nonprivateFolders.forEach(id -> access.add("F" + id));
		privateFolders.forEach(id -> access.add("F" + id + "U" + reporterId));
		SearchResult result = searchIndex.search(ReportIndexImportService.COLLECTION, query.filter("access", access), pageable);
		List<Long> ids = result.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
		Map<Long, Report> reports = ids.isEmpty() ? Collections.emptyMap()
				: reportRepository.findByIdIn(ids).stream().collect(Collectors.toMap(Report::getId, report -> report));
		List<SearchReportModel> content = ids.stream().map(reports::get).filter(Objects::nonNull).map(this::toModel).collect(Collectors.toList());
		return OrgReader.toPageModel(content, pageable.getPageNumber(), pageable.getPageSize(), result.getTotal());
	}

	private SearchReportModel toModel(Report report) {
		SearchReportModel model = new SearchReportModel();
		model.setId(report.getId());
		model.setFolderId(report.getFolderId());
		ReportFolder folder = folderRepository.findOne(report.getFolderId());
		model.setFolderName(folder == null ? null : folder.getName());
		model.setSeriesId(report.getSeriesId());
		model.setReporter(orgReader.toSimpleUser(report.getReporterId()));
		model.setContent(report.getContent() == null ? null : Jsoup.parse(report.getContent()).text());
		model.setSubmittedAt(report.getSubmittedAt());
		return model;
	}
}
