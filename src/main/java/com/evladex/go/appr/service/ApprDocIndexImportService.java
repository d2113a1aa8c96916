package com.evladex.go.appr.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.service.IndexImportService;

/**
 * The approval collection of the search index: one entry per document, dated by its drafting (its
 * making, before), with its company and state as keys and its title, body, number, form, drafter,
 * department, those on its line and its attachments (names and text) as text.
 */
@Service
public class ApprDocIndexImportService extends IndexImportService {

	public static final String COLLECTION = "approval";

	@PersistenceContext private EntityManager em;
	@Autowired private AttachFileHelper attachFileHelper;
	/** Lazy: the document service writes the entries through this service. */
	@Lazy @Autowired private DocumentService documentService;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		return load(null, "d.createdAt", from, to, pageable);
	}

	private List<SearchDocument> load(Long companyId, String date, Date from, Date to, Pageable pageable) {
		TypedQuery<ApprDocument> query = em.createQuery("select d from ApprDocument d where " + date + " >= ?1 and " + date + " <= ?2"
				+ (companyId == null ? "" : " and d.companyId = ?3") + " order by d.id", ApprDocument.class)
				.setParameter(1, from == null ? new Date(0) : from).setParameter(2, to == null ? new Date(Long.MAX_VALUE) : to);
		if (companyId != null) {
			query.setParameter(3, companyId);
		}
		return query.setFirstResult(pageable.getOffset()).setMaxResults(pageable.getPageSize()).getResultList().stream().map(this::toDocument)
				.collect(Collectors.toList());
	}

	/** Refills the entries of the documents drafted within the dates, of the company only when one is given. */
	public void importWithDraftedAt(Long companyId, Date from, Date to) {
		if (companyId == null) {
			searchIndex.deleteByDate(COLLECTION, from, to);
		} else {
			searchIndex.delete(COLLECTION, new SearchQuery().filter("companyId", Collections.singletonList(companyId)).dateRange(from, to));
		}
		for (int page = 0;; page++) {
			List<SearchDocument> documents = load(companyId, "d.draftedAt", from, to, new PageRequest(page, 100));
			searchIndex.save(COLLECTION, documents);
			if (documents.size() < 100) {
				break;
			}
		}
	}

	public void cleanup() {
		searchIndex.deleteAll(COLLECTION);
	}

	public void cleanWithDraftedAt(Date from, Date to) {
		searchIndex.deleteByDate(COLLECTION, from, to);
	}

	/** Drops the entries of documents not drafted yet (made or temp-saved). */
	public void cleanWithDocStatus() {
		searchIndex.delete(COLLECTION, "status", ApprDocument.Status.CREATE.name());
		searchIndex.delete(COLLECTION, "status", ApprDocument.Status.TEMPSAVE.name());
	}

	/** Writes the document's entry anew. */
	public void index(ApprDocument doc) {
		searchIndex.save(COLLECTION, toDocument(doc));
	}

	private SearchDocument toDocument(ApprDocument doc) {
		SearchDocument document = new SearchDocument(doc.getId(), doc.getDraftedAt() != null ? doc.getDraftedAt() : doc.getCreatedAt())
				.key("companyId", doc.getCompanyId())
				.key("status", doc.getStatus().name())
				.text("title", doc.getTitle())
				.text("docBody", doc.getContent() == null ? null : Jsoup.parse(doc.getContent()).text())
				.text("docNum", doc.getDocNum())
				.text("formName", doc.getFormName())
				.text("drafterName", documentService.userName(doc.getDrafterId()))
				.text("drafterDeptName", documentService.deptName(doc.getDrafterDeptId()));
		for (ApprActivity activity : em.createQuery("select a from ApprActivity a where a.documentId = ?1", ApprActivity.class)
				.setParameter(1, doc.getId()).getResultList()) {
			document.text("activityUserNames", documentService.userName(activity.getUserId()));
		}
		attachFileHelper.getAttachFiles(DocumentService.ATTACH_OWNER, doc.getId()).forEach(attach -> {
			document.text("attachFileNames", attach.getName());
			document.text("attachFileContents", attachFileHelper.readText(attach));
		});
		return document;
	}
}
