package com.evladex.go.core.service;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.component.search.SearchIndex;

/**
 * Rebuilds a module's collection of the search index from the database. Each module gives one
 * bean (named e.g. todoIndexImportService) saying which collection it fills and how a page of its
 * rows becomes index entries; the module's writes keep the collection current in between.
 */
public abstract class IndexImportService {

	private static final Logger log = LoggerFactory.getLogger(IndexImportService.class);

	private static final int PAGE_SIZE = 100;

	@Autowired
	protected SearchIndex searchIndex;

	/** The collection of the search index the module's entries go to. */
	protected abstract String getCollection();

	/**
	 * One page of entries for the rows created within from and to (null ends are open), in a
	 * stable order, each dated by its row's creation; a page shorter than asked is the last.
	 */
	protected abstract List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable);

	/** Empties the collection and fills it again from every row. */
	public void fullImport() {
		searchIndex.deleteAll(getCollection());
		importRange(null, null);
	}

	/** Refills the collection's entries of the rows created within from and to. */
	public void importWithCreatedAt(Date from, Date to) {
		searchIndex.deleteByDate(getCollection(), from, to);
		importRange(from, to);
	}

	private void importRange(Date from, Date to) {
		int count = 0;
		for (int page = 0;; page++) {
			List<SearchDocument> documents = loadDocuments(from, to, new PageRequest(page, PAGE_SIZE));
			if (!documents.isEmpty()) {
				searchIndex.save(getCollection(), documents);
			}
			count += documents.size();
			if (documents.size() < PAGE_SIZE) {
				break;
			}
		}
		log.info("{} entries imported into the {} index", count, getCollection());
	}
}
