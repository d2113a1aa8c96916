package com.evladex.go.works.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletActivity;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletProcessModel;
import com.evladex.go.works.domain.model.AppletStatusModel;
import com.evladex.go.works.domain.model.WorksReIndexModel;
import com.evladex.go.works.repository.AppletActivityRepository;
import com.evladex.go.works.repository.AppletDocRepository;
import com.evladex.go.works.repository.AppletRepository;

/**
 * The works collection of the search index: one entry per document, with its applet and company
 * as keys; as text its values (each under its field's cid, all in textContent), its status, author
 * and applet names, its activities, their comments, and its attachments (names and text).
 */
@Service
public class WorksIndexImportService extends IndexImportService {

	public static final String COLLECTION = "works";

	public static final String DOC_TYPE = "doc";

	private static final int PAGE_SIZE = 100;

	@Autowired
	private AppletRepository appletRepository;
	@Autowired
	private AppletDocRepository appletDocRepository;
	@Autowired
	private AppletActivityRepository appletActivityRepository;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private UserService userService;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		return toDocuments(docs(null, from, to, pageable), true);
	}

	private List<AppletDoc> docs(Long appletId, Date from, Date to, Pageable pageable) {
		return appletDocRepository.findToIndex(appletId, from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to, pageable);
	}

	/**
	 * Writes anew the entries of the documents of the model's applet (all applets when none)
	 * created within its from and to (open ends), its index type being "doc" (the one kind of
	 * entry: activities and comments are in their document's); clears their entries first when
	 * asked (so that those of documents gone go too), with the attachments' text when asked.
	 */
	public void execute(WorksReIndexModel model) {
		if (!DOC_TYPE.equals(model.getIndexType())) {
			throw new BadRequestException("no index type " + model.getIndexType() + " (only " + DOC_TYPE + ")");
		}
		if (model.isClearSolr()) {
			SearchQuery selection = new SearchQuery().dateRange(model.getFrom(), model.getTo());
			if (model.getAppletId() != null) {
				selection.filter("appletId", Collections.singletonList(model.getAppletId()));
			}
			searchIndex.delete(COLLECTION, selection);
		}
		for (int page = 0;; page++) {
			List<AppletDoc> docs = docs(model.getAppletId(), model.getFrom(), model.getTo(), new PageRequest(page, PAGE_SIZE));
			searchIndex.save(COLLECTION, toDocuments(docs, model.isAttachIndexable()));
			if (docs.size() < PAGE_SIZE) {
				break;
			}
		}
	}

	/** Writes anew the entries of the documents of the ids; removes those of the ids no document has. */
	public void importPageWithDocIds(List<Long> docIds, boolean attachIndexable) {
		List<AppletDoc> docs = appletDocRepository.findByIdIn(docIds);
		searchIndex.save(COLLECTION, toDocuments(docs, attachIndexable));
		docIds.stream().filter(id -> docs.stream().noneMatch(doc -> doc.getId().equals(id))).forEach(this::removeDoc);
	}

	/** Writes the document's entry anew. */
	public void indexDoc(AppletDoc doc) {
		searchIndex.save(COLLECTION, toDocument(doc, true));
	}

	public void removeDoc(Long docId) {
		searchIndex.deleteById(COLLECTION, docId);
	}

	private List<SearchDocument> toDocuments(List<AppletDoc> docs, boolean attachIndexable) {
		return docs.stream().map(doc -> toDocument(doc, attachIndexable)).collect(Collectors.toList());
	}

	private SearchDocument toDocument(AppletDoc doc, boolean attachIndexable) {
		Applet applet = appletRepository.findOne(doc.getAppletId());
		User creator = userService.get(doc.getCreatorId());
		AppletStatusModel status = WorksJson.read(applet.getProcess(), AppletProcessModel.class).status(doc.getStatusId());
		SearchDocument document = new SearchDocument(doc.getId(), doc.getCreatedAt()).key("appletId", applet.getId())
				.key("companyId", applet.getCompanyId()).text("appletName", applet.getName())
				.text("authorName", creator == null ? null : creator.getName()).text("status", status == null ? null : status.getName());
		WorksJson.readMap(doc.getDocValues()).forEach((cid, value) -> {
			String text = value instanceof List ? ((List<?>) value).toString() : String.valueOf(value);
			document.text(cid, text).text("textContent", text);
		});
		attachTexts(document, AppletDocWebService.ATTACH_OWNER, doc.getId(), attachIndexable);
		for (AppletActivity activity : appletActivityRepository.findByDocIdAndTypeOrderByIdAsc(doc.getId(), AppletActivity.Type.ACTIVITY)) {
			document.text("activityContents", activity.getContent());
			attachTexts(document, AppletActivityWebService.ATTACH_OWNER, activity.getId(), attachIndexable);
			appletActivityRepository.findByParentIdOrderByIdAsc(activity.getId()).forEach(comment -> document.text("comments", comment.getContent()));
		}
		return document;
	}

	/** The attachments' names, and their text when asked. */
	private void attachTexts(SearchDocument document, String ownerType, Long ownerId, boolean withText) {
		for (AttachFile attach : attachFileHelper.getAttachFiles(ownerType, ownerId)) {
			document.text("attachFileNames", attach.getName()).text("attachFileContents", withText ? attachFileHelper.readText(attach) : null);
		}
	}
}
