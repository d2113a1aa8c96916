/*
 * Finds approval documents through the search index, then checks each hit against the database.
 * hits asks the index for up to MAX_HITS ids of the company's documents that match a query. found
 * loads those documents, drops drafts and applies the folder, date and read-permission filters. It
 * then sorts by draft date and pages the result in memory. simpleSearch matches one keyword across
 * all FIELDS, while detailSearch either runs all field conditions as one query or unions the hits
 * of separate queries.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.model.SearchDocModel;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.query.Condition;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;

/**
 * Searches the approval collection of the search index for the documents of the user's company
 * that he may read (completed ones only in the document folders), newest first.
 */
@Service
@Transactional(readOnly = true)
public class DocSearchWebService {

	/**
	 * Index fields a simple search looks in; detailSearch instead uses the keys of its conditions
	 * map as field names.
	 */
	private static final String[] FIELDS = { "title", "docBody", "docNum", "formName", "drafterName", "drafterDeptName", "activityUserNames",
			"attachFileNames", "attachFileContents" };

	/**
	 * Only the first MAX_HITS ids from the index are considered, so the permission filtering and
	 * paging in found work over at most this many documents.
	 */
	private static final int MAX_HITS = 10000;

	@Autowired private SearchIndex searchIndex;
	@Autowired private DocumentService documentService;
	@Autowired private ApprDocumentRepository documentRepository;
	@Autowired private ApprActivityRepository activityRepository;

	/** The documents holding each word of the keyword in one of their fields. */
	public PageModel<SearchDocModel> simpleSearch(Long userId, Long companyId, String keyword, String type, Pageable pageable) {
		return found(userId, hits(companyId, new SearchQuery().matchAny(keyword, FIELDS)), type, null, null, null, pageable);
	}

	/** The documents whose fields hold the words given for them: all of the conditions (AND) or any one (OR). */
	public PageModel<SearchDocModel> detailSearch(Long userId, Long companyId, Map<String, Object> conditions, String type, String dateType,
			Date fromDate, Date toDate, Condition.Type option, Pageable pageable) {
		// Insertion-ordered set, so an id hit by several OR conditions is kept once.
		Set<Long> ids = new LinkedHashSet<>();
		SearchQuery all = new SearchQuery();
		for (Map.Entry<String, Object> condition : conditions.entrySet()) {
			// Null or blank values are skipped, so they neither add a query nor narrow the
			// combined one.
			if (condition.getValue() != null && !condition.getValue().toString().trim().isEmpty()) {
				// For OR each condition gets its own index search and the ids are unioned; e.g.
				// title=a giving {1,2} and docNum=b giving {2,5} yields {1,2,5}.
				if (option == Condition.Type.OR) {
					ids.addAll(hits(companyId, new SearchQuery().match(condition.getKey(), condition.getValue().toString())));
				}
				all.match(condition.getKey(), condition.getValue().toString());
			}
		}
		// AND runs the combined query once. When no condition was usable, the combined query has
		// no matches and runs with only the company filter, for OR as well.
		if (option != Condition.Type.OR || all.getMatches().isEmpty()) {
			ids.addAll(hits(companyId, all));
		}
		return found(userId, ids, type, dateType, fromDate, toDate, pageable);
	}

	private Set<Long> hits(Long companyId, SearchQuery query) {
		// The companyId filter keeps other companies' documents out; the index returns ids as
		// strings, parsed here to Long.
		return searchIndex.search(ApprDocIndexImportService.COLLECTION, query.filter("companyId", Collections.singletonList(companyId)),
				new PageRequest(0, MAX_HITS)).getIds().stream().map(Long::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private PageModel<SearchDocModel> found(Long userId, Set<Long> ids, String type, String dateType, Date from, Date to, Pageable pageable) {
		// Type "docfolder", in any letter case, limits results to COMPLETE documents.
		boolean completeOnly = "docfolder".equalsIgnoreCase(type);
		List<SearchDocModel> models = new ArrayList<>();
		for (ApprDocument doc : documentRepository.findAll(ids)) {
			// dateType "completedAt" filters on the completion date; any other value, including
			// null, filters on the draft date. With a bound set, a document whose chosen date is
			// null is dropped.
			Date date = "completedAt".equals(dateType) ? doc.getCompletedAt() : doc.getDraftedAt();
			// CREATE and TEMPSAVE documents never appear. from is inclusive and the upper bound
			// exclusive, taken from DocListWebService.day(to, 1). canRead comes last because it
			// queries the line, participants and masters.
			if (doc.getStatus() != ApprDocument.Status.CREATE && doc.getStatus() != ApprDocument.Status.TEMPSAVE
					&& (!completeOnly || doc.getStatus() == ApprDocument.Status.COMPLETE) && (from == null || date != null && !date.before(from))
					&& (to == null || date != null && date.before(DocListWebService.day(to, 1))) && documentService.canRead(userId, doc)) {
				models.add(toModel(doc));
			}
		}
		// Newest draft first, documents without a draft date last; the order the index returned is
		// not kept.
		models.sort(Comparator.comparing(SearchDocModel::getDraftedAt, Comparator.nullsLast(Comparator.reverseOrder())));
		// Paging runs over the filtered and sorted list, so page contents already reflect the
		// permission checks.
		return OrgReader.toPageModel(models, pageable.getPageNumber(), pageable.getPageSize());
	}

	private SearchDocModel toModel(ApprDocument doc) {
		SearchDocModel model = new SearchDocModel();
		BeanUtils.copyProperties(doc, model);
		model.setDrafterName(documentService.userName(doc.getDrafterId()));
		model.setDrafterDeptName(documentService.deptName(doc.getDrafterDeptId()));
		// Names follow the line's seq order; a user id with no user gives a null name.
		model.setActivityUserNames(activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream()
				.map(a -> documentService.userName(a.getUserId())).collect(Collectors.toList()));
		return model;
	}
}
