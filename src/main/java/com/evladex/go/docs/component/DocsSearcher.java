package com.evladex.go.docs.component;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.docs.domain.Docs;
import com.evladex.go.docs.domain.model.SearchDocsModel;
import com.evladex.go.docs.repository.DocsRepository;
import com.evladex.go.docs.service.CompanyDocsFolderService;
import com.evladex.go.docs.service.DocsIndexImportService;
import com.evladex.go.docs.service.DocsWebService;

/**
 * Finds registered documents in the search index, within the folders given, newest first; the
 * documents are read from the database (their last registered version).
 */
@Component
@Transactional(readOnly = true)
public class DocsSearcher {

	/** The text fields a simple search looks in; a detail search takes each as a condition. */
	private static final String[] TEXT_FIELDS = { "title", "content", "creatorName", "attachFileNames", "attachFileContents" };

	@Autowired private SearchIndex searchIndex;
	@Autowired private DocsRepository docsRepository;
	@Autowired private DocsWebService docsWebService;
	@Autowired private CompanyDocsFolderService folderService;

	/** Documents holding every word of the keyword in any of their texts. */
	public PageModel<SearchDocsModel> simpleSearch(String keyword, Long actorId, List<Long> folderIds, Pageable pageable) {
		return search(new SearchQuery().matchAny(keyword, TEXT_FIELDS), folderIds, pageable);
	}

	/** Documents whose texts hold the words of each condition given, made within fromDate and toDate. */
	public PageModel<SearchDocsModel> detailSearch(Map<String, Object> criteria, Long actorId, List<Long> folderIds, Date fromDate, Date toDate,
			Pageable pageable) {
		SearchQuery query = new SearchQuery().dateRange(fromDate, toDate);
		criteria.forEach((field, text) -> {
			if (text != null) {
				query.match(field, text.toString());
			}
		});
		return search(query, folderIds, pageable);
	}

	private PageModel<SearchDocsModel> search(SearchQuery query, List<Long> folderIds, Pageable pageable) {
		SearchResult result = searchIndex.search(DocsIndexImportService.COLLECTION, query.filter("folderId", folderIds), pageable);
		List<SearchDocsModel> models = result.getIds().stream().map(id -> docsRepository.findByDocsInfoIdOrderByIdDesc(Long.valueOf(id)).stream()
				.filter(docs -> docs.getStatus() == Docs.Status.COMPLETE).findFirst().orElse(null)).filter(Objects::nonNull).map(docs -> {
					SearchDocsModel model = docsWebService.toListModel(docs, new SearchDocsModel());
					model.setFolderName(folderService.getFolder(docs.getFolderId()).getName());
					return model;
				}).collect(Collectors.toList());
		return OrgReader.toPageModel(models, pageable.getPageNumber(), pageable.getPageSize(), result.getTotal());
	}
}
