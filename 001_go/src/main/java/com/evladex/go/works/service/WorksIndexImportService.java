package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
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
		List<SearchDocument> documents = new ArrayList<>();
		appletDocRepository.findByCreatedAtBetweenOrderByIdAsc(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to, pageable)
				.forEach(doc -> documents.add(toDocument(doc)));
		return documents;
	}

	/** Writes the document's entry anew. */
	public void indexDoc(AppletDoc doc) {
		searchIndex.save(COLLECTION, toDocument(doc));
	}

	public void removeDoc(Long docId) {
		searchIndex.deleteById(COLLECTION, docId);
	}

	private SearchDocument toDocument(AppletDoc doc) {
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
		attachTexts(document, AppletDocWebService.ATTACH_OWNER, doc.getId());
		for (AppletActivity activity : appletActivityRepository.findByDocIdAndTypeOrderByIdAsc(doc.getId(), AppletActivity.Type.ACTIVITY)) {
			document.text("activityContents", activity.getContent());
			attachTexts(document, AppletActivityWebService.ATTACH_OWNER, activity.getId());
			appletActivityRepository.findByParentIdOrderByIdAsc(activity.getId()).forEach(comment -> document.text("comments", comment.getContent()));
		}
		return document;
	}

	private void attachTexts(SearchDocument document, String ownerType, Long ownerId) {
		for (AttachFile attach : attachFileHelper.getAttachFiles(ownerType, ownerId)) {
			document.text("attachFileNames", attach.getName()).text("attachFileContents", attachFileHelper.readText(attach));
		}
	}
}
