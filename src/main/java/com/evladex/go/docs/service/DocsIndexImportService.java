package com.evladex.go.docs.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.docs.domain.Docs;
import com.evladex.go.docs.repository.DocsRepository;

/**
 * The docs collection of the search index: one entry per document (its docsInfoId), holding its
 * last registered version's title, content and writer and the document's attachments (names,
 * and the text of text files), keyed by its folder; a document with no registered version has
 * no folder there, so no search finds it.
 */
@Service
public class DocsIndexImportService extends IndexImportService {

	public static final String COLLECTION = "docs";

	@Autowired private DocsRepository docsRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private UserService userService;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		return docsRepository.findFirstVersions(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to, pageable).stream()
				.map(this::toDocument).collect(Collectors.toList());
	}

	/** Writes the document's entry anew. */
	public void indexDocs(Long docsInfoId) {
		Docs first = docsRepository.findOne(docsInfoId);
		if (first != null) {
			searchIndex.save(COLLECTION, toDocument(first));
		}
	}

	public void removeDocs(Long docsInfoId) {
		searchIndex.deleteById(COLLECTION, docsInfoId);
	}

	private SearchDocument toDocument(Docs first) {
		SearchDocument document = new SearchDocument(first.getDocsInfoId(), first.getCreatedAt());
		Docs registered = docsRepository.findByDocsInfoIdOrderByIdDesc(first.getDocsInfoId()).stream()
				.filter(docs -> docs.getStatus() == Docs.Status.COMPLETE).findFirst().orElse(null);
		if (registered == null) {
			return document;
		}
		User creator = userService.get(registered.getCreatorId());
		document.key("folderId", registered.getFolderId()).text("title", registered.getTitle()).text("content", registered.getContent())
				.text("creatorName", creator == null ? null : creator.getName());
		for (AttachFile attach : attachFileHelper.getAttachFiles(DocsWebService.ATTACH_OWNER, first.getDocsInfoId())) {
			document.text("attachFileNames", attach.getName());
			document.text("attachFileContents", attachFileHelper.readText(attach));
		}
		return document;
	}
}
