package com.evladex.go.works.component.solr;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.repository.AppletDocRepository;
import com.evladex.go.works.service.WorksIndexImportService;

/**
 * Finds an applet's documents in the works index by a query as the lists take it (q): a term
 * field:value or field:"some words" must be in that field (a field's cid, status, textContent,
 * authorName, ...), every other word in the document's values or attachment names. The documents
 * are read from the database, newest first.
 */
@Component
public class WorksSearcher {

	/** At most this many documents a query finds are listed, counted or grouped. */
	public static final int MAX_DOCS = 10000;

	private static final Pattern TERM = Pattern.compile("(?:(\\w+):)?(?:\"([^\"]*)\"|(\\S+))");

	@Autowired
	private SearchIndex searchIndex;

	@Autowired
	private AppletDocRepository appletDocRepository;

	public static SearchQuery query(String q) {
		SearchQuery query = new SearchQuery();
		StringBuilder words = new StringBuilder();
		Matcher term = TERM.matcher(q == null ? "" : q);
		while (term.find()) {
			String value = term.group(2) != null ? term.group(2) : term.group(3);
			if (term.group(1) != null) {
				query.match(term.group(1), value);
			} else {
				words.append(value).append(' ');
			}
		}
		return query.matchAny(words.toString(), "textContent", "attachFileNames");
	}

	/** The applet's documents q finds, newest first. */
	public List<AppletDoc> find(Long appletId, String q) {
		return load(searchIndex.search(WorksIndexImportService.COLLECTION, query(q).filter("appletId", Collections.singletonList(appletId)),
				new PageRequest(0, MAX_DOCS)).getIds());
	}

	/** At most size of the applet's documents q finds, those matching its words best first. */
	public List<AppletDoc> findByScore(Long appletId, String q, int size) {
		return load(searchIndex.searchByScore(WorksIndexImportService.COLLECTION, query(q).filter("appletId", Collections.singletonList(appletId)), size));
	}

	/** The documents of the ids in their order (those deleted meanwhile left out). */
	public List<AppletDoc> load(List<String> ids) {
		List<Long> docIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
		Map<Long, AppletDoc> docs = docIds.isEmpty() ? Collections.emptyMap()
				: appletDocRepository.findByIdIn(docIds).stream().collect(Collectors.toMap(AppletDoc::getId, Function.identity()));
		return docIds.stream().map(docs::get).filter(Objects::nonNull).collect(Collectors.toList());
	}
}
