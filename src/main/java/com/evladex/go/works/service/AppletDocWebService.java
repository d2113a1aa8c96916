/*
 * Keeps the documents of an applet: it adds them, copies them from another document, edits,
 * deletes and moves them between statuses, and reads one document, its transitions, its log and
 * its attachments. Each public method first checks access, either through getApplet/getDoc with an
 * Access level or through getEditableDoc, which allows the author or a manager. Values are stored
 * as JSON in the document and go through validate before they are written. Adding, editing and
 * moving a document each end in the private log, which saves a LOG activity and indexes the
 * document again. Deleting removes the index entry instead.
 */
package com.evladex.go.works.service;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletActivity;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletActionModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletDocSessionModel;
import com.evladex.go.works.domain.model.AppletDocValueModel;
import com.evladex.go.works.domain.model.AppletProcessModel;

/**
 * An applet's documents: writers add them, their authors and the applet's managers change and
 * delete them, writers move them along the process's transitions; each change is logged and the
 * document's entry in the works index written anew.
 */
@Service
@Transactional
public class AppletDocWebService extends AppletBaseService {

	/**
	 * Owner key under which the document's attachments are stored. attach, getAttachFile and
	 * deleteAttachFiles all pair it with the document id, so changing it would stop them from
	 * finding attachments already stored under the old key.
	 */
	public static final String ATTACH_OWNER = "WORKS_DOC";

	/**
	 * Used only by addDocFromOtherDoc, to read which source field fills which target field.
	 */
	@Autowired
	private AppletFieldMappingWebService appletFieldMappingWebService;

	public AppletDocModel addDoc(AppletDocModel model) {
		// AppletDocSessionModel is returned through its supertype here; the work is done by the
		// overload below, on behalf of the current user.
		return addDoc(model, userId());
	}

	/** Adds the document as the user: the next number, the process's first status, the values checked. */
	public AppletDocSessionModel addDoc(AppletDocModel model, Long userId) {
		// Adding needs WRITE access, not MANAGE.
		Applet applet = getApplet(model.getAppletId(), userId, Access.WRITE);
		AppletDoc doc = new AppletDoc();
		// Validation starts from an empty current map because a new document has no earlier
		// values; the result is stored as JSON.
		doc.setDocValues(WorksJson.write(validate(applet, model.getFormId(), new LinkedHashMap<>(), model.getValues())));
		AppletProcessModel process = WorksJson.read(applet.getProcess(), AppletProcessModel.class);
		// The first status the process lists, or null when the process has no statuses.
		doc.setStatusId(process.getStatuses().isEmpty() ? null : process.getStatuses().get(0).getId());
		doc.setAppletId(applet.getId());
		doc.setCreatorId(userId);
		// The counter is raised before it is copied: if lastDocNo is 41, the applet's counter
		// becomes 42 and so does the new document's docNo.
		applet.setLastDocNo(applet.getLastDocNo() + 1);
		doc.setDocNo(applet.getLastDocNo());
		// Saved before attach and log because both need the document's generated id.
		doc = appletDocRepository.save(doc);
		attach(model.getAttaches(), ATTACH_OWNER, doc.getId(), userId);
		log(doc, model.getFormId(), "create", userId);
		return toModel(applet, doc, userId, null);
	}

	/**
	 * Adds a document filled from another: the values the field mapping of the two applets names
	 * (all of them within one applet), then those given; with its activities when asked.
	 */
	public AppletDocModel addDocFromOtherDoc(AppletDocModel model, long fromDocId, boolean copyActivity) {
		Long userId = userId();
		// Only READ is required on the source; WRITE on the target is checked later by addDoc.
		AppletDoc source = getDoc(fromDocId, userId, Access.READ);
		Map<String, Object> sourceValues = WorksJson.readMap(source.getDocValues());
		Map<String, Object> values = new LinkedHashMap<>();
		Map<String, String> mappings = appletFieldMappingWebService.mapping(source.getAppletId(), model.getAppletId()).getMappings();
		// All values are copied only when there is no mapping and both documents belong to the
		// same applet. Otherwise only mapped fields are copied: the mapping {"t1":"s3"} puts the
		// source's s3 value, or null if it has none, under t1.
		if (mappings.isEmpty() && source.getAppletId().equals(model.getAppletId())) {
			values.putAll(sourceValues);
		}
		mappings.forEach((target, from) -> values.put(target, sourceValues.get(from)));
		// Values given by the caller go in last and override the copied ones; putAll throws if
		// model.getValues() is null.
		values.putAll(model.getValues());
		model.setValues(values);
		// Going through addDoc gives the copy its own number, the first status, validation and a
		// "create" log entry.
		AppletDocSessionModel created = addDoc(model, userId);
		if (copyActivity) {
			// Only ACTIVITY entries are copied, oldest id first, and LOG entries are not. Each
			// copy keeps the creator of its source entry.
			for (AppletActivity activity : appletActivityRepository.findByDocIdAndTypeOrderByIdAsc(fromDocId, AppletActivity.Type.ACTIVITY)) {
				AppletActivity copy = new AppletActivity();
				copy.setType(AppletActivity.Type.ACTIVITY);
				copy.setAppletId(created.getAppletId());
				copy.setDocId(created.getId());
				copy.setContent(activity.getContent());
				copy.setCreatorId(activity.getCreatorId());
				appletActivityRepository.save(copy);
			}
			// The document was indexed by addDoc before these copies existed, so it is read again
			// by id and indexed once more.
			worksIndexImportService.indexDoc(appletDocRepository.findOne(created.getId()));
		}
		return created;
	}

	public AppletDocSessionModel updateDoc(AppletDocModel model) {
		// A false merge flag with no form id makes this a full replacement of the values.
		return updateDoc(model, false, userId());
	}

	public AppletDocValueModel updateDocValues(AppletDocValueModel model) {
		// With merge true, only the given fields change; the caller gets back the id, applet and
		// values only.
		AppletDocSessionModel doc = updateDoc(model, true, userId());
		AppletDocValueModel values = new AppletDocValueModel();
		values.setId(doc.getId());
		values.setAppletId(doc.getAppletId());
		values.setValues(doc.getValues());
		return values;
	}

	/**
	 * Changes the document's values: those given (merge, or through a sub-form), else all of them;
	 * adds the attachments given.
	 */
	public AppletDocSessionModel updateDoc(AppletDocModel model, boolean merge, Long userId) {
		AppletDoc doc = getEditableDoc(model.getId(), userId);
		// A document from a different applet is reported as not found rather than edited.
		if (!doc.getAppletId().equals(model.getAppletId())) {
			throw new NotFoundException("document not found: " + model.getId());
		}
		Applet applet = appletRepository.findOne(doc.getAppletId());
		// Decides the starting map for validate. If the stored values are {a:1,b:2} and {a:3} is
		// given, merging or a sub-form starts from {a:1,b:2}; otherwise it starts from {} and
		// stored fields that were not given are not carried over.
		Map<String, Object> current = merge || model.getFormId() != null ? WorksJson.readMap(doc.getDocValues()) : new LinkedHashMap<>();
		doc.setDocValues(WorksJson.write(validate(applet, model.getFormId(), current, model.getValues())));
		doc.setUpdatedAt(new Date());
		attach(model.getAttaches(), ATTACH_OWNER, doc.getId(), userId);
		log(doc, model.getFormId(), "update", userId);
		return toModel(applet, doc, userId, model.getFormId());
	}

	public void deleteAppletDocs(List<Long> docIds) {
		// Each document is checked on its own; the first one the user may not edit stops the loop
		// with an exception.
		docIds.forEach(docId -> deleteDoc(docId, userId()));
	}

	/** Deletes the document with its attachments, activities, comments and log. */
	public void deleteDoc(Long docId, Long userId) {
		AppletDoc doc = getEditableDoc(docId, userId);
		// The document's own attachments go first, then each activity of any type together with
		// its attachments, which are stored under the activity owner key.
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, docId);
		for (AppletActivity activity : appletActivityRepository.findByDocId(docId)) {
			attachFileHelper.deleteAttachFiles(AppletActivityWebService.ATTACH_OWNER, activity.getId());
			appletActivityRepository.delete(activity);
		}
		appletDocRepository.delete(doc);
		// The index entry is removed by id after the row is deleted, since no log is written for a
		// deletion.
		worksIndexImportService.removeDoc(docId);
	}

	@Transactional(readOnly = true)
	public AppletDocSessionModel getAppletDoc(Long docId, Long subFormId) {
		AppletDoc doc = getDoc(docId, userId(), Access.READ);
		return toModel(appletRepository.findOne(doc.getAppletId()), doc, userId(), subFormId);
	}

	/** The transitions the user may take the document along from its status. */
	@Transactional(readOnly = true)
	public List<AppletActionModel> getActions(Long docId) {
		// Reuses getAppletDoc, so the READ check and the actions built by toModel apply; a null
		// list becomes an empty one.
		List<AppletActionModel> actions = getAppletDoc(docId, null).getActions();
		return actions == null ? Collections.emptyList() : actions;
	}

	/** Moves the document along the transition (one from its status). */
	public AppletDocModel doAction(Long docId, Long transitionId) {
		Long userId = userId();
		// Moving a document needs WRITE access on its applet, not authorship.
		AppletDoc doc = getDoc(docId, userId, Access.WRITE);
		Applet applet = appletRepository.findOne(doc.getAppletId());
		AppletProcessModel process = WorksJson.read(applet.getProcess(), AppletProcessModel.class);
		// A transition must match both the id and the document's current status. For a document in
		// status 5, a transition 9 from 5 to 6 moves it to 6, but a transition 9 from 4 is
		// rejected with InvalidArgumentException.
		AppletActionModel transition = process.getTransitions().stream()
				.filter(action -> action.getId().equals(transitionId) && action.getFromStatusId().equals(doc.getStatusId())).findFirst()
				.orElseThrow(() -> new InvalidArgumentException("no transition " + transitionId + " from the document's status"));
		doc.setStatusId(transition.getToStatusId());
		doc.setUpdatedAt(new Date());
		// Logged with no form id, so status changes appear in the main-form log, as "status <from
		// name> > <to name>".
		log(doc, null, "status " + process.status(transition.getFromStatusId()).getName() + " > " + process.status(transition.getToStatusId()).getName(),
				userId);
		return toModel(applet, doc, userId, null);
	}

	/** The document's log, newest first: the changes through the main form, or through sub-forms. */
	@Transactional(readOnly = true)
	public PageModel<ActionLogModel> getLogs(Long docId, boolean mainForm, int page, int offset) {
		// Called only for the READ check; the document itself is not used.
		getDoc(docId, userId(), Access.READ);
		// offset is the page size; entries are ordered by id, descending.
		PageRequest pageable = new PageRequest(page, offset, Sort.Direction.DESC, "id");
		// Entries with no form id, such as creations through the main form and status changes,
		// form the main log; entries with a form id form the sub-form log.
		Page<AppletActivity> logs = mainForm
				? appletActivityRepository.findByDocIdAndTypeAndFormIdIsNull(docId, AppletActivity.Type.LOG, pageable)
				: appletActivityRepository.findByDocIdAndTypeAndFormIdIsNotNull(docId, AppletActivity.Type.LOG, pageable);
		PageModel<ActionLogModel> models = new PageModel<>();
		for (AppletActivity log : logs) {
			ActionLogModel model = new ActionLogModel();
			model.setId(log.getId());
			model.setActor(user(log.getCreatorId()));
			// The action is the content's first word: "create", "update" or "status".
			model.setAction(log.getContent().split(" ")[0]);
			model.setMessage(log.getContent());
			model.setCreatedAt(log.getCreatedAt());
			models.getContent().add(model);
		}
		models.setPageInfo(new PageInfo(page, offset, logs.getTotalElements()));
		return models;
	}

	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long appletId, Long docId, Long attachId) {
		AppletDoc doc = getDoc(docId, userId(), Access.READ);
		// An attachment is served only if the document belongs to the applet named in the request.
		if (!doc.getAppletId().equals(appletId)) {
			throw new NotFoundException("document not found: " + docId);
		}
		return getAttachFile(ATTACH_OWNER, docId, attachId);
	}

	/** The document, if the user is its author or a manager of its applet. */
	private AppletDoc getEditableDoc(Long docId, Long userId) {
		AppletDoc doc = getDoc(docId, userId, Access.READ);
		// READ access is needed in every case. The author passes without MANAGE; anyone else needs
		// MANAGE on the document's applet.
		if (!userId.equals(doc.getCreatorId()) && !can(appletRepository.findOne(doc.getAppletId()), userId, Access.MANAGE)) {
			throw new UnauthorizedException("not the author of the document " + docId);
		}
		return doc;
	}

	/** Logs the change and writes the document's index entry anew. */
	private void log(AppletDoc doc, Long formId, String content, Long userId) {
		AppletActivity log = new AppletActivity();
		log.setType(AppletActivity.Type.LOG);
		log.setAppletId(doc.getAppletId());
		log.setDocId(doc.getId());
		// formId stays null for main-form changes, and getLogs splits the log on exactly that.
		log.setFormId(formId);
		log.setContent(content);
		log.setCreatorId(userId);
		appletActivityRepository.save(log);
		// Indexing happens on every logged change, so the index follows creations, edits and
		// status moves.
		worksIndexImportService.indexDoc(doc);
	}
}
