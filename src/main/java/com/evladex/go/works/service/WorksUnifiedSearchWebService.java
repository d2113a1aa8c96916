/*
 * Turns a unified search request into one index query over the works collection and maps the hits
 * back to applet document models. The request's five flags pick which text fields the keyword is
 * matched against. The applets returned by getApplets for READ, narrowed to one when appletId is
 * set, both bound the query through the appletId filter and supply the Applet each loaded document
 * is modelled with. The index gives this page's ids and a total: the documents are loaded by those
 * ids, and the total, with the page request, builds the PageInfo.
 */
package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletDocModel;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Searches the documents of all the applets a user reads in the works index: the keyword in the
 * texts the request names (values, activities, comments, attachment names or contents), by author
 * and applet name, made within the dates, newest first.
 */
@Service
@Transactional(readOnly = true)
public class WorksUnifiedSearchWebService extends AppletBaseService {

	@Autowired
	private SearchIndex searchIndex;

	public WorksUnifiedSearchModel search(WorksUnifiedSearchRequest request, PageRequest pageRequest) {
		List<String> fields = new ArrayList<>();
		// names and asked are parallel arrays, so their order must stay aligned. names[i] is
		// searched only when asked[i] is true. With only content and comments set, fields becomes
		// [textContent, comments]. With no flag set, matchAny gets an empty array.
		String[] names = {"textContent", "activityContents", "comments", "attachFileNames", "attachFileContents"};
		boolean[] asked = {request.isContent(), request.isActivityContents(), request.isComments(), request.isAttachFileNames(), request.isAttachFileContents()};
		for (int i = 0; i < names.length; i++) {
			if (asked[i]) {
				fields.add(names[i]);
			}
		}
		// A null appletId keeps every readable applet. Otherwise at most one survives, and an id
		// the user cannot read leaves the map empty. Collectors.toMap throws IllegalStateException
		// on a duplicate id.
		Map<Long, Applet> applets = getApplets(Access.READ).stream().filter(applet -> request.getAppletId() == null || applet.getId().equals(request.getAppletId()))
				.collect(Collectors.toMap(Applet::getId, Function.identity()));
		// The appletId filter takes the same map keys used below to find each document's Applet.
		// Keyword, author name, applet name and dates are passed as given, nulls included.
		SearchQuery query = new SearchQuery().matchAny(request.getKeyword(), fields.toArray(new String[0])).match("authorName", request.getAuthorName())
				.match("appletName", request.getAppletName()).dateRange(request.getFromDate(), request.getToDate()).filter("appletId", applets.keySet());
		// The result carries the ids of this page's hits and the total across all pages.
		SearchResult result = searchIndex.search(WorksIndexImportService.COLLECTION, query, pageRequest);
		// Each loaded document gets its Applet from the map through its appletId.
		List<AppletDocModel> docs = worksSearcher.load(result.getIds()).stream().map(doc -> toModel(applets.get(doc.getAppletId()), doc, userId(), null))
				.collect(Collectors.toList());
		// The page number is PageRequest's zero-based number. Only the total comes from the index.
		return new WorksUnifiedSearchModel(docs, new PageInfo(pageRequest.getPageNumber(), pageRequest.getPageSize(), result.getTotal()));
	}

	/**
	 * Immutable inputs: the five booleans choose text fields, appletId narrows the readable
	 * applets, and the rest go into the query unchanged.
	 */
	@Getter
	@AllArgsConstructor
	public static class WorksUnifiedSearchRequest {
		private final String keyword;
		private final boolean content;
		private final boolean activityContents;
		private final boolean comments;
		private final boolean attachFileNames;
		private final boolean attachFileContents;
		private final String authorName;
		private final Date fromDate;
		private final Date toDate;
		private final Long appletId;
		private final String appletName;
	}

	/** One page of the documents found. */
	@Getter
	@AllArgsConstructor
	public static class WorksUnifiedSearchModel {
		private final List<AppletDocModel> docs;
		private final PageInfo pageInfo;
	}
}
