/*
 * Handles the web layer's approval-document requests. It checks who may act, changes the
 * document's rows through the repositories, and leaves rules, lookups, logging and model building
 * to DocumentService. Most public methods first get the document through a check: getReadable,
 * getEditable, isMaster, or the local readable and reception helpers. That check throws before
 * anything is changed. Most changes end with a log entry and a touch on DocumentService. Comments,
 * receptions, folder links and downloads are built here from repository rows, and downloads and
 * mail attachments are written as temp files through AttachFileHelper.
 */
package com.evladex.go.appr.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Whitelist;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ActionCopyForm;
import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprComment;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprLineRule;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.ApprActionBulkModel;
import com.evladex.go.appr.domain.model.ApprActionModel;
import com.evladex.go.appr.domain.model.ApprActivityGroupModel;
import com.evladex.go.appr.domain.model.ApprDocEditBulkModel;
import com.evladex.go.appr.domain.model.ApprDocEditModel;
import com.evladex.go.appr.domain.model.ApprDocumentMailModel;
import com.evladex.go.appr.domain.model.ApprDocumentModel;
import com.evladex.go.appr.domain.model.ApprFlowModel;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.domain.model.CompanyDocFolderModel;
import com.evladex.go.appr.domain.model.DocInfoModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocReferenceModel;
import com.evladex.go.appr.domain.model.DocumentModel;
import com.evladex.go.appr.domain.model.DocumentReaderHistoryModel;
import com.evladex.go.appr.domain.model.DocumentVersionModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.repository.ActionCopyFormRepository;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprCommentRepository;
import com.evladex.go.appr.repository.ApprDocHistoryRepository;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.appr.repository.ApprFolderDocRepository;
import com.evladex.go.appr.repository.ApprLineRuleRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.appr.repository.CompanyDocFolderRepository;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.board.domain.model.DetailPostModel;
import com.evladex.go.board.service.PostWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.DocumentDownloadAdditionOptionModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;

/**
 * Approval documents: making one from a form, writing, drafting, reapplying and deleting it;
 * reading it with its line, history, versions, references and attachments; its comments; the
 * receiving departments' reception; downloads, mail and the action copy. The rules are
 * DocumentService's.
 */
@Service
@Transactional
public class DocumentWebService {

	/**
	 * The only shared state is these injected collaborators; the class keeps no per-request
	 * fields, so each call works only on what it loads.
	 */
	@Autowired private DocumentService documentService;
	@Autowired private ApprDocumentRepository documentRepository;
	@Autowired private ApprActivityRepository activityRepository;
	@Autowired private ApprParticipantRepository participantRepository;
	@Autowired private ApprDocHistoryRepository historyRepository;
	@Autowired private ApprCommentRepository commentRepository;
	@Autowired private ApprFolderDocRepository folderDocRepository;
	@Autowired private CompanyDocFolderRepository companyFolderRepository;
	@Autowired private FormRepository formRepository;
	@Autowired private ApprLineRuleRepository lineRuleRepository;
	@Autowired private ActionCopyFormRepository actionCopyFormRepository;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private ServiceProperties serviceProperties;
	@Autowired private PostWebService postWebService;

	/**
	 * A new document of the form, drafted in the department given (else the user's own): the
	 * form's template, and the line of the first line rule naming the form, else the form's; its
	 * receiving departments; filed in the department folder given.
	 */
	public ApprDocumentModel createDocumentByForm(Long formId, Long userId, Long deptId, Long deptFolderId) {
		User user = documentService.user(userId);
		Form form = formRepository.findOne(formId);
		// The form must exist, belong to the user's company and be in the NORMAL state; every
		// failure gives the same not-found error, so a form of another company looks missing.
		if (form == null || !form.getCompanyId().equals(user.getCompanyId()) || !"NORMAL".equals(form.getState())) {
			throw new ApprNotFoundException("form not found: " + formId);
		}
		List<Long> deptIds = documentService.deptIds(userId);
		// deptId is optional; when given it must be one of the user's departments.
		if (deptId != null && !deptIds.contains(deptId)) {
			throw new BadRequestException("user " + userId + " is not in department " + deptId);
		}
		ApprDocument doc = new ApprDocument();
		doc.setCompanyId(user.getCompanyId());
		doc.setFormId(formId);
		doc.setFormName(form.getName());
		doc.setTitle(form.getName());
		doc.setContent(form.getContent());
		doc.setDrafterId(userId);
		// The drafting department is the one given, else the first of the user's departments, else
		// null when the user has none. With deptIds [8, 3] and no deptId, 8 is used.
		doc.setDrafterDeptId(deptId != null ? deptId : deptIds.isEmpty() ? null : deptIds.get(0));
		// Saved before the line, receivers and folder link are set, so that doc carries the id
		// that fileInto and the log read.
		doc = documentRepository.save(doc);
		// A rule matches when its comma list names the form exactly; both sides are wrapped in
		// commas for this. With formIds "3,12,40", form 12 matches, while forms 1 and 4 do not,
		// although "12" and "40" start with them. The first match by sort order wins, and with
		// none the form's own line is used.
		String line = lineRuleRepository.findByCompanyIdOrderBySortOrderAsc(user.getCompanyId()).stream()
				.filter(rule -> rule.getFormIds() != null && ("," + rule.getFormIds() + ",").contains("," + formId + ","))
				.map(ApprLineRule::getActivityGroups).findFirst().orElse(form.getActivityGroups());
		// The chosen JSON is read as ApprActivityGroupModel values and flattened before it becomes
		// the document's line.
		documentService.setLine(doc, DocumentService.flatten(DocumentService.fromJson(line, ApprActivityGroupModel.class)));
		// Only the receivers are set in this DocInfoModel, taken from the form's receivers JSON.
		DocInfoModel receivers = new DocInfoModel();
		receivers.setReceivers(DocumentService.fromJson(form.getReceivers(), ApprUserModel.class));
		documentService.setParticipants(doc, receivers);
		// With no folder given the document is filed in no department folder.
		if (deptFolderId != null) {
			fileInto(ApprFolderDoc.FolderType.DEPT, deptFolderId, doc.getId());
		}
		documentService.log(doc, userId, "CREATE", null, false);
		return documentService.toDocumentModel(doc, userId);
	}

	/**
	 * Links one document to one folder; the type says which kind of folder folderId names, DEPT or
	 * COMPANY here.
	 */
	private void fileInto(ApprFolderDoc.FolderType type, Long folderId, Long docId) {
		ApprFolderDoc link = new ApprFolderDoc();
		link.setFolderType(type);
		link.setFolderId(folderId);
		link.setDocumentId(docId);
		folderDocRepository.save(link);
	}

	public ApprDocumentModel tempSaveDocument(Long userId, ApprDocEditModel model) throws IOException {
		// Status is set on the entity after save, so the document leaves this call temp-saved even
		// when it was still in CREATE.
		ApprDocument doc = documentService.save(userId, model, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE);
		doc.setStatus(ApprDocument.Status.TEMPSAVE);
		documentService.log(doc, userId, "TEMPSAVE", null, false);
		return documentService.toDocumentModel(doc, userId);
	}

	/** Temp-saves the document as drafted in another department of the user. */
	public ApprDocumentModel tempSaveChangeDeptDocument(Long userId, Long changeDeptId, ApprDocEditModel model) throws IOException {
		// The department is checked before anything is saved, so a foreign department leaves the
		// document untouched.
		if (!documentService.deptIds(userId).contains(changeDeptId)) {
			throw new BadRequestException("user " + userId + " is not in department " + changeDeptId);
		}
		ApprDocumentModel saved = tempSaveDocument(userId, model);
		// The returned model was built before the department changed, so both the entity and the
		// model are updated, and the model's department name is looked up again.
		documentService.get(saved.getDocument().getId()).setDrafterDeptId(changeDeptId);
		saved.getDocument().setDrafterDeptId(changeDeptId);
		saved.getDocument().setDrafterDeptName(documentService.deptName(changeDeptId));
		return saved;
	}

	/** The approver whose turn it is changes the body of a document in progress: a new version. */
	public ApprDocumentModel updateDocument(Long userId, ApprDocEditModel model) throws IOException {
		// Only INPROGRESS is passed to save here; log gets true, as it does for the action copy.
		ApprDocument doc = documentService.save(userId, model, ApprDocument.Status.INPROGRESS);
		documentService.log(doc, userId, "MODIFY", null, true);
		return documentService.toDocumentModel(doc, userId);
	}

	/** Sets the body as the session user writes it (the autosave). */
	public void updateDocBody(Long docId, DocumentModel document) throws IOException {
		// The editor is the session user, not a parameter; the body is set with a touch but no log
		// entry.
		ApprDocument doc = documentService.getEditable(documentService.sessionUserId(), docId, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE,
				ApprDocument.Status.INPROGRESS);
		doc.setContent(document.getDocBodyContent());
		documentService.touch(doc);
	}

	/** Sends the document on its line (as the writer left it). */
	public ApprDocumentModel draftDocument(Long userId, ApprDocEditModel model) throws IOException {
		// CREATE and TEMPSAVE are passed, the same pair tempSaveDocument uses, so a temp-saved
		// document can still be drafted.
		ApprDocument doc = documentService.save(userId, model, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE);
		documentService.draft(doc, userId);
		return documentService.toDocumentModel(doc, userId);
	}

	/** Sends the user's temp-saved documents on their lines. */
	public void draftDocumentBulkly(Long companyId, Long userId, ApprDocEditBulkModel model) {
		// Each id goes through getEditable for this user before draft; one that throws stops the
		// loop, so the ids after it are not drafted.
		for (Long docId : model.getDocIds()) {
			documentService.draft(documentService.getEditable(userId, docId, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE), userId);
		}
	}

	/** The drafter writes his returned document again: temp-saved, its line waiting from the start. */
	public ApprDocumentModel reapplyDocument(Long docId, Long userId) {
		ApprDocument doc = documentService.getEditable(userId, docId, ApprDocument.Status.RETURN);
		// Every activity of the line, in seq order, goes back to READY with no actor, comment or
		// time, so the earlier approvals and the return no longer count.
		activityRepository.findByDocumentIdOrderBySeqAsc(docId).forEach(a -> {
			a.setStatus(ApprActivity.Status.READY);
			a.setActorId(null);
			a.setComment(null);
			a.setActedAt(null);
		});
		// TEMPSAVE is one of the states draftDocument passes to save, so the document can be
		// drafted again.
		doc.setStatus(ApprDocument.Status.TEMPSAVE);
		documentService.log(doc, userId, "REAPPLY", null, false);
		documentService.touch(doc);
		return documentService.toDocumentModel(doc, userId);
	}

	/** The drafter deletes his document before it is in progress, or once returned. */
	public void deleteDocument(Long userId, Long docId) {
		// Only CREATE, TEMPSAVE and RETURN are passed to getEditable here.
		remove(documentService.getEditable(userId, docId, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE, ApprDocument.Status.RETURN));
	}

	public IdsModel bulkDeleteDocumentByDrafter(Long userId, List<Long> docIds) {
		// Unlike deleteDocument, the test is only that the user is the drafter and the document is
		// neither INPROGRESS nor COMPLETE. With ids [5, 6, 7] of this drafter, where 6 is in
		// progress, 5 and 7 are deleted and the answer is [5, 7].
		return removeAll(docIds, doc -> userId.equals(doc.getDrafterId()) && doc.getStatus() != ApprDocument.Status.INPROGRESS
				&& doc.getStatus() != ApprDocument.Status.COMPLETE);
	}

	/** A document master deletes a document whatever its state. */
	public void deleteDocumentPermanent(Long userId, Long docId) {
		ApprDocument doc = documentService.get(docId);
		if (!documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC)) {
			throw new UnauthorizedException("user " + userId + " is not a document master");
		}
		remove(doc);
	}

	public IdsModel bulkDeleteDocumentPermanent(Long userId, List<Long> docIds) {
		// Each document is tested against its own company, so one list may mix companies; a
		// failing document is skipped, not an error.
		return removeAll(docIds, doc -> documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC));
	}

	/** Deletes the documents the user may delete; the answer names them. */
	private IdsModel removeAll(List<Long> docIds, Predicate<ApprDocument> deletable) {
		IdsModel deleted = new IdsModel();
		// findAll drops ids with no document. peek runs remove on each document that passes before
		// its id is collected, so the answer holds the ids removed.
		deleted.setIds(documentRepository.findAll(docIds).stream().filter(deletable).peek(this::remove).map(ApprDocument::getId)
				.collect(Collectors.toList()));
		return deleted;
	}

	private void remove(ApprDocument doc) {
		// Comment attachments go before their comments, since they are found by the comment id.
		for (ApprComment comment : commentRepository.findByDocumentIdOrderByIdAsc(doc.getId())) {
			attachFileHelper.deleteAttachFiles(DocumentService.COMMENT_ATTACH_OWNER, comment.getId());
			commentRepository.delete(comment);
		}
		// Then everything keyed by the document id is deleted; the document row goes last.
		attachFileHelper.deleteAttachFiles(DocumentService.ATTACH_OWNER, doc.getId());
		activityRepository.deleteByDocumentId(doc.getId());
		participantRepository.deleteByDocumentId(doc.getId());
		historyRepository.deleteByDocumentId(doc.getId());
		folderDocRepository.deleteByDocumentId(doc.getId());
		documentRepository.delete(doc);
	}

	/** The document, read by the user (the read is kept). */
	public ApprDocumentModel readDocument(Long docId, Long userId) {
		ApprDocument doc = documentService.getReadable(userId, docId);
		// The read is marked only after getReadable has passed.
		documentService.markRead(doc, userId);
		return documentService.toDocumentModel(doc, userId);
	}

	public boolean isReadableDocument(Long userId, Long docId) {
		// Answers without throwing; canRead decides for the document that get returns.
		return documentService.canRead(userId, documentService.get(docId));
	}

	/** A document the document docId refers to, read through it. */
	public ApprDocumentModel readDocumentAsRef(Long docId, Long refDocId, Long userId) {
		return documentService.toDocumentModel(reference(userId, docId, refDocId), userId);
	}

	private ApprDocument reference(Long userId, Long docId, Long refDocId) {
		// refDocId must be one of the documents docId refers to, and docId must be readable by the
		// user. The referred document is then got without a check of its own; the right comes from
		// reading docId.
		if (!documentService.refDocIds(documentService.getReadable(userId, docId)).contains(refDocId)) {
			throw new NotFoundException("document " + docId + " does not refer to " + refDocId);
		}
		return documentService.get(refDocId);
	}

	public ApprDocumentModel readDocumentByManager(Long docId, Long userId) {
		return readAsMaster(docId, userId, ApprMaster.MasterType.APPROVALDOC);
	}

	public ApprDocumentModel readDocumentByFormAdmin(Long docId, Long userId) {
		return readAsMaster(docId, userId, ApprMaster.MasterType.FORM);
	}

	public ApprDocumentModel readDocumentByOfficialDocMaster(Long docId, Long userId) {
		return readAsMaster(docId, userId, ApprMaster.MasterType.OFFICIALDOC);
	}

	/**
	 * One check serves the three master readers: the user must be a master of the given type in
	 * the document's company, so a master of one type cannot read through another type's method.
	 */
	private ApprDocumentModel readAsMaster(Long docId, Long userId, ApprMaster.MasterType type) {
		ApprDocument doc = documentService.get(docId);
		if (!documentService.isMaster(userId, doc.getCompanyId(), type)) {
			throw new UnauthorizedException("user " + userId + " is not a " + type + " master");
		}
		return documentService.toDocumentModel(doc, userId);
	}

	public DocInfoModel getDocInfo(Long docId) {
		// getReadable here takes only the document id, as in getDocVersions and getDocReferences.
		return documentService.toInfoModel(documentService.getReadable(docId), new DocInfoModel());
	}

	public ApprFlowModel getApprFlow(Long docId, Long userId) {
		ApprDocument doc = documentService.getReadable(userId, docId);
		ApprFlowModel flow = new ApprFlowModel();
		flow.setDocId(docId);
		flow.setStatus(doc.getStatus());
		flow.setUseParallelAgreement(doc.isUseParallelAgreement());
		// Activities come in seq order, the order of the line.
		flow.setActivities(activityRepository.findByDocumentIdOrderBySeqAsc(docId).stream().map(documentService::toModel).collect(Collectors.toList()));
		return flow;
	}

	public ApprDocumentModel getListApprovalInfoView(Long docId, Long userId, boolean byAdmin) {
		return documentService.toDocumentModel(readable(userId, docId, byAdmin), userId);
	}

	public List<DocumentReaderHistoryModel> getReaderHistoryList(Long docId, Long userId, boolean byAdmin) {
		// Called only for its check, which throws when the user may not see the document.
		readable(userId, docId, byAdmin);
		// Only entries whose action is READ are kept, oldest first by id.
		return historyRepository.findByDocumentIdOrderByIdAsc(docId).stream().filter(h -> "READ".equals(h.getAction()))
				.map(h -> documentService.toLogModel(h, new DocumentReaderHistoryModel())).collect(Collectors.toList());
	}

	public List<OfficialVersionModel> getOfficialVersions(Long docId, Long userId, boolean byAdmin) {
		readable(userId, docId, byAdmin);
		// Official versions are the document's OFFICIAL participants, in id order.
		return participantRepository.findByDocumentIdOrderByIdAsc(docId).stream().filter(p -> p.getType() == ApprParticipant.Type.OFFICIAL)
				.map(p -> documentService.toModel(p, new OfficialVersionModel())).collect(Collectors.toList());
	}

	/** The versions of the body: as drafted, and as each change (and action copy) left it. */
	public List<DocumentVersionModel> getDocVersions(Long docId) {
		documentService.getReadable(docId);
		// A history entry counts as a version when it carries content or a title.
		return historyRepository.findByDocumentIdOrderByIdAsc(docId).stream().filter(h -> h.getContent() != null || h.getTitle() != null)
				.map(h -> documentService.toLogModel(h, new DocumentVersionModel())).collect(Collectors.toList());
	}

	public List<DocReferenceModel> getDocReferences(Long docId) {
		// The references are taken from the full document model built for the session user.
		return documentService.toDocumentModel(documentService.getReadable(docId), documentService.sessionUserId()).getDocReferences();
	}

	public List<AttachModel> getAttaches(Long userId, Long docId, boolean byAdmin) {
		return documentService.toDocumentModel(readable(userId, docId, byAdmin), userId).getAttaches();
	}

	public AttachFile getDocumentAttach(Long userId, Long docId, Long attachId) {
		// Reading the document is the right needed for its attachment; getAttach gets the id of
		// the document that passed.
		return documentService.getAttach(documentService.getReadable(userId, docId).getId(), attachId);
	}

	public AttachFile getDocumentCommentAttach(Long userId, Long docId, Long commentId, Long attachId) {
		return commentAttach(documentService.getReadable(userId, docId), commentId, attachId);
	}

	public AttachFile getDocumentReferenceAttach(Long userId, Long docId, Long originalDocId, Long attachId) {
		// originalDocId must be a document that docId refers to; its attachment is reached through
		// the right to read docId.
		return documentService.getAttach(reference(userId, docId, originalDocId).getId(), attachId);
	}

	public AttachFile getDocumentReferenceCommentAttach(Long userId, Long docId, Long originalDocId, Long commentId, Long attachId) {
		return commentAttach(reference(userId, docId, originalDocId), commentId, attachId);
	}

	private AttachFile commentAttach(ApprDocument doc, Long commentId, Long attachId) {
		// Throws unless the comment belongs to this document, so a comment id from elsewhere
		// cannot reach its files.
		comment(commentId, doc.getId());
		return attachFileHelper.getAttachFile(DocumentService.COMMENT_ATTACH_OWNER, commentId, attachId);
	}

	/** The writer or a document master changes the general information: title, security level, readers and references. */
	public ApprDocumentModel updateMetaInfo(Long userId, Long docId, ApprDocEditModel model, boolean byAdmin, boolean masterChange) {
		ApprDocument doc = documentService.get(docId);
		boolean master = documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC);
		// With byAdmin or masterChange, the user must be an APPROVALDOC master of the document's
		// company; otherwise only the drafter may change it. A master calling without either flag
		// is checked as drafter.
		if ((byAdmin || masterChange) ? !master : !userId.equals(doc.getDrafterId())) {
			throw new UnauthorizedException("user " + userId + " does not change document " + docId);
		}
		// Title and security level change only when given; a null keeps the current value.
		if (model.getDocument() != null && model.getDocument().getTitle() != null) {
			doc.setTitle(model.getDocument().getTitle());
		}
		if (model.getDocument() != null && model.getDocument().getSecurityLevel() != null) {
			doc.setSecurityLevel(model.getDocument().getSecurityLevel());
		}
		// Readers and references are passed whether or not the model holds them; receivers stay
		// unset in this DocInfoModel.
		DocInfoModel who = new DocInfoModel();
		who.setReaders(model.getReaders());
		who.setReferences(model.getReferences());
		documentService.setParticipants(doc, who);
		documentService.log(doc, userId, "METAINFO", null, false);
		documentService.touch(doc);
		return documentService.toDocumentModel(doc, userId);
	}

	/** The body as a reader would see it: only safe HTML. */
	public DocumentModel previewDocument(DocumentModel model) {
		// Jsoup.clean keeps only the tags and attributes of the relaxed whitelist and drops the
		// rest, scripts among them; a null body stays null.
		model.setDocBodyContent(model.getDocBodyContent() == null ? null : Jsoup.clean(model.getDocBodyContent(), Whitelist.relaxed()));
		return model;
	}

	public CommentModel addComment(Long userId, Long docId, CommentModel model) throws IOException {
		// Reading the document is enough to comment; the comment gets a null thread, so it starts
		// a thread of its own.
		return saveComment(userId, documentService.getReadable(userId, docId).getId(), null, model);
	}

	/** A reply to the comment model.thread (replies to a reply join its thread). */
	public CommentModel replyComment(Long userId, CommentModel model) throws IOException {
		// model.thread holds the id of the comment being answered.
		ApprComment parent = commentRepository.findOne(model.getThread());
		if (parent == null) {
			throw new NotFoundException("comment not found: " + model.getThread());
		}
		documentService.getReadable(userId, parent.getDocumentId());
		// Replies keep one level. A reply to comment 3, whose thread is 1, is stored with thread
		// 1, and a reply to root comment 1 also gets thread 1.
		return saveComment(userId, parent.getDocumentId(), parent.getThread() == null ? parent.getId() : parent.getThread(), model);
	}

	private CommentModel saveComment(Long userId, Long docId, Long thread, CommentModel model) throws IOException {
		// Content that is null or only whitespace is refused before anything is saved.
		if (model.getContent() == null || model.getContent().trim().isEmpty()) {
			throw new BadRequestException("content is required");
		}
		ApprComment comment = new ApprComment();
		comment.setDocumentId(docId);
		comment.setThread(thread);
		comment.setWriterId(userId);
		comment.setContent(model.getContent());
		// Saved first, so that the attachments can be owned by the comment id.
		comment = commentRepository.save(comment);
		// Each attachment is taken from its uploaded temp file on the host given.
		for (AttachModel attach : model.getAttaches()) {
			attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(),
					DocumentService.COMMENT_ATTACH_OWNER, comment.getId(), userId);
		}
		return toModel(comment);
	}

	/** Its writer changes the comment's content. */
	public CommentModel updateComment(Long userId, CommentModel model) {
		// Only the writer passes own; the content is taken as sent and updatedAt is set to now.
		ApprComment comment = own(userId, model.getId());
		comment.setContent(model.getContent());
		comment.setUpdatedAt(new Date());
		return toModel(comment);
	}

	/** Its writer deletes the comment, with its replies. */
	public void removeComment(Long userId, Long commentId) {
		ApprComment comment = own(userId, commentId);
		// Removes the comment and the replies whose thread is its id. Deleting root 1 with replies
		// 3 and 4 (thread 1) removes all three; deleting reply 3 removes only 3, since no comment
		// has thread 3.
		for (ApprComment each : commentRepository.findByDocumentIdOrderByIdAsc(comment.getDocumentId())) {
			if (each.getId().equals(commentId) || commentId.equals(each.getThread())) {
				attachFileHelper.deleteAttachFiles(DocumentService.COMMENT_ATTACH_OWNER, each.getId());
				commentRepository.delete(each);
			}
		}
	}

	/** The comments, each thread after the comment that starts it. */
	public List<CommentModel> getComments(Long userId, Long docId) {
		documentService.getReadable(userId, docId);
		// Sorted by thread root, then id. Comments 1 and 2 are roots and 3 and 4 reply in thread
		// 1, so the keys are 1:1, 2:2, 3:1 and 4:1, and the order is 1, 3, 4, 2.
		return commentRepository.findByDocumentIdOrderByIdAsc(docId).stream()
				.sorted(Comparator.comparing((ApprComment c) -> c.getThread() == null ? c.getId() : c.getThread()).thenComparing(ApprComment::getId))
				.map(this::toModel).collect(Collectors.toList());
	}

	private ApprComment comment(Long commentId, Long docId) {
		// A null id is not found without a lookup; a null docId skips the document check, as own
		// uses it.
		ApprComment comment = commentId == null ? null : commentRepository.findOne(commentId);
		if (comment == null || (docId != null && !docId.equals(comment.getDocumentId()))) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		return comment;
	}

	private ApprComment own(Long userId, Long commentId) {
		ApprComment comment = comment(commentId, null);
		if (!userId.equals(comment.getWriterId())) {
			throw new UnauthorizedException("comment " + commentId + " is not of user " + userId);
		}
		return comment;
	}

	private CommentModel toModel(ApprComment comment) {
		CommentModel model = new CommentModel();
		// BeanUtils copies the properties that match by name and type; creator and attaches are
		// then filled from the user and the attachment store.
		BeanUtils.copyProperties(comment, model);
		model.setCreator(new SimpleUserModel(documentService.user(comment.getWriterId())));
		model.setAttaches(attachFileHelper.getAttachFiles(DocumentService.COMMENT_ATTACH_OWNER, comment.getId()).stream().map(AttachModel::new)
				.collect(Collectors.toList()));
		return model;
	}

	/** The receptions of the document: each receiving department, its receiver and state. */
	public List<DocListModel> getReceptionDocList(Long docId, Long userId, boolean byAdmin) {
		ApprDocument doc = readable(userId, docId, byAdmin);
		// Only RECEIVER participants are listed, in id order, one row per receiving department.
		return participantRepository.findByDocumentIdOrderByIdAsc(docId).stream().filter(p -> p.getType() == ApprParticipant.Type.RECEIVER)
				.map(p -> toReceptionModel(doc, p)).collect(Collectors.toList());
	}

	public DocListModel toReceptionModel(ApprDocument doc, ApprParticipant reception) {
		// The row starts as the document's list row, then takes the reception's department,
		// receiver and state.
		DocListModel model = documentService.toListModel(doc, new DocListModel());
		model.setReceptionId(reception.getId());
		model.setDeptId(reception.getDeptId());
		model.setDeptName(documentService.deptName(reception.getDeptId()));
		model.setReceiverId(reception.getUserId());
		model.setReceiverName(documentService.userName(reception.getUserId()));
		model.setReceptionStatus(reception.getStatus());
		return model;
	}

	/** A member of a receiving department receives the completed document: he is its receiver. */
	public void receiveReceptionDocument(Long userId, Long docId) {
		ApprParticipant reception = reception(userId, docId, ApprParticipant.Status.WAITING);
		// From WAITING to RECEIVED; the acting user becomes the receiver.
		reception.setUserId(userId);
		receptionAct(reception, userId, ApprParticipant.Status.RECEIVED, "RECEIVE", null);
	}

	/** A returned reception is received again. */
	public void rereceiveReceptionDocument(Long userId, Long docId) {
		ApprParticipant reception = reception(userId, docId, ApprParticipant.Status.RETURNED);
		// Only a RETURNED reception can be received again; the acting user becomes its receiver.
		reception.setUserId(userId);
		receptionAct(reception, userId, ApprParticipant.Status.RECEIVED, "RERECEIVE", null);
	}

	/** The reception is undone: the department waits to receive again. */
	public void cancelReceptionDocument(Long userId, Long docId) {
		ApprParticipant reception = reception(userId, docId, ApprParticipant.Status.RECEIVED);
		// From RECEIVED back to WAITING, with the receiver cleared.
		reception.setUserId(null);
		receptionAct(reception, userId, ApprParticipant.Status.WAITING, "RECEPTION_CANCEL", null);
	}

	/** The receiving department sends the document back. */
	public ApprDocumentModel returnReceptionDocument(Long userId, Long docId, ApprActionModel model) {
		// From WAITING or RECEIVED to RETURNED; the action's comment is set on the reception and
		// passed to the log.
		receptionAct(reception(userId, docId, ApprParticipant.Status.WAITING, ApprParticipant.Status.RECEIVED), userId, ApprParticipant.Status.RETURNED,
				"RECEPTION_RETURN", model.getComment());
		return documentService.toDocumentModel(documentService.get(docId), userId);
	}

	/** A document master sends the document back from every receiving department. */
	public void returnReceptionDocumentForcibly(Long userId, Long docId, ApprActionModel model) {
		ApprDocument doc = documentService.get(docId);
		if (!documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC)) {
			throw new UnauthorizedException("user " + userId + " is not a document master");
		}
		// Every RECEIVER participant is set RETURNED whatever its state, with one log entry each.
		// Unlike reception, this needs no COMPLETE state and no department of the user.
		participantRepository.findByDocumentIdOrderByIdAsc(docId).stream().filter(p -> p.getType() == ApprParticipant.Type.RECEIVER)
				.forEach(p -> receptionAct(p, userId, ApprParticipant.Status.RETURNED, "RECEPTION_FORCE_RETURN", model.getComment()));
	}

	public void cancelAndReturnReceptionDocument(Long userId, Long docId) {
		// From RECEIVED to RETURNED in one act; unlike cancelReceptionDocument, the receiver id is
		// left as it was.
		receptionAct(reception(userId, docId, ApprParticipant.Status.RECEIVED), userId, ApprParticipant.Status.RETURNED, "RECEPTION_CANCEL_RETURN", null);
	}

	/** The reception goes to another member of its department, as receiver. */
	public void changeReceiver(Long userId, Long docId, ApprUserModel model) {
		ApprParticipant reception = reception(userId, docId, ApprParticipant.Status.WAITING, ApprParticipant.Status.RECEIVED);
		// The new receiver must be a member of the reception's department; the state becomes
		// RECEIVED even from WAITING.
		if (model.getUserId() == null || deptMemberRepository.findByDeptIdAndUserId(reception.getDeptId(), model.getUserId()) == null) {
			throw new BadRequestException("user " + model.getUserId() + " is not in department " + reception.getDeptId());
		}
		reception.setUserId(model.getUserId());
		receptionAct(reception, userId, ApprParticipant.Status.RECEIVED, "RECEIVER", null);
	}

	/** The reception goes to another department of the company, to be received there. */
	public void changeReceptionDept(Long userId, Long docId, ApprUserModel model) {
		ApprParticipant reception = reception(userId, docId, ApprParticipant.Status.WAITING, ApprParticipant.Status.RECEIVED);
		Department dept = model.getDeptId() == null ? null : departmentRepository.findOne(model.getDeptId());
		// The department must exist, not be deleted and be of the document's company; the
		// reception then waits there with no receiver.
		if (dept == null || dept.isDeleted() || !dept.getCompanyId().equals(documentService.get(docId).getCompanyId())) {
			throw new BadRequestException("department not found: " + model.getDeptId());
		}
		reception.setDeptId(dept.getId());
		reception.setUserId(null);
		receptionAct(reception, userId, ApprParticipant.Status.WAITING, "RECEPTION_DEPT", null);
	}

	public DocListModel receiveReceptionDocumentBulkly(Long userId, ApprActionBulkModel model) {
		return bulkReception(userId, model, this::receiveReceptionDocument);
	}

	public DocListModel cancelReceptionDocumentBulkly(Long userId, ApprActionBulkModel model) {
		return bulkReception(userId, model, this::cancelReceptionDocument);
	}

	public DocListModel changeReceiverBulkly(Long userId, ApprActionBulkModel model) {
		// One receiver model is built once and shared by the act on every document.
		ApprUserModel receiver = new ApprUserModel();
		receiver.setUserId(model.getUserId());
		return bulkReception(userId, model, (actor, docId) -> changeReceiver(actor, docId, receiver));
	}

	/** One reception act on each document, when the company lets users handle several at once; count: how many. */
	private DocListModel bulkReception(Long userId, ApprActionBulkModel model, BiConsumer<Long, Long> act) {
		// The company's bulkReceive setting gates all three bulk acts.
		if (!documentService.config(documentService.user(userId).getCompanyId(), false).isBulkReceive()) {
			throw new UnauthorizedException("the company does not allow receiving several documents at once");
		}
		// Acts run in the order given, and one that throws stops the rest. count is the number of
		// ids asked for, not the number that changed state.
		model.getDocIds().forEach(docId -> act.accept(userId, docId));
		DocListModel result = new DocListModel();
		result.setCount((long) model.getDocIds().size());
		return result;
	}

	/** The reception of a department of the user, of the completed document, in one of the states given. */
	private ApprParticipant reception(Long userId, Long docId, ApprParticipant.Status... states) {
		// A reception is acted on only while its document is COMPLETE.
		if (documentService.get(docId).getStatus() != ApprDocument.Status.COMPLETE) {
			throw new DocumentStatusException("document " + docId + " is not complete");
		}
		List<Long> deptIds = documentService.deptIds(userId);
		// The first RECEIVER participant by id whose department is one of the user's is taken, so
		// when two of the user's departments receive the document, the lower participant id is
		// acted on.
		ApprParticipant reception = participantRepository.findByDocumentIdOrderByIdAsc(docId).stream()
				.filter(p -> p.getType() == ApprParticipant.Type.RECEIVER && deptIds.contains(p.getDeptId())).findFirst()
				.orElseThrow(() -> new UnauthorizedException("document " + docId + " is not for a department of user " + userId));
		// states lists the states the act may start from; any other state throws, which keeps each
		// reception act to its own starting states.
		if (!Arrays.asList(states).contains(reception.getStatus())) {
			throw new DocumentStatusException("the reception of document " + docId + " is " + reception.getStatus());
		}
		return reception;
	}

	private void receptionAct(ApprParticipant reception, Long userId, ApprParticipant.Status status, String action, String comment) {
		// A null comment clears the previous one; actedAt is set to the time of this act.
		reception.setStatus(status);
		reception.setComment(comment);
		reception.setActedAt(new Date());
		// The document is got again by the reception's document id, so the log and the touch go to
		// it.
		ApprDocument doc = documentService.get(reception.getDocumentId());
		documentService.log(doc, userId, action, comment, false);
		documentService.touch(doc);
	}

	public List<CompanyDocFolderModel> getCompanyDocFolders(Long docId) {
		documentService.getReadable(docId);
		// Links whose company folder is no longer found are dropped from the answer.
		return folderDocRepository.findByDocumentIdAndFolderType(docId, ApprFolderDoc.FolderType.COMPANY).stream()
				.map(link -> companyFolderRepository.findOne(link.getFolderId())).filter(f -> f != null).map(f -> {
					CompanyDocFolderModel model = new CompanyDocFolderModel();
					BeanUtils.copyProperties(f, model);
					return model;
				}).collect(Collectors.toList());
	}

	/** A company folder master or document master files the document in the company folders given (only). */
	public List<CompanyDocFolderModel> updateCompanyDocFolders(Long docId, List<Long> folderIds) {
		ApprDocument doc = documentService.getReadable(docId);
		Long userId = documentService.sessionUserId();
		if (!documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.COMPANYFOLDER)
				&& !documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC)) {
			throw new UnauthorizedException("user " + userId + " does not file documents in company folders");
		}
		// The COMPANY links are cleared before the new ones are written, so the list replaces
		// them; an empty list leaves the document in no company folder.
		folderDocRepository.deleteByDocumentIdAndFolderType(docId, ApprFolderDoc.FolderType.COMPANY);
		for (Long folderId : folderIds) {
			// Each folder must belong to the document's company.
			if (companyFolderRepository.findByIdAndCompanyId(folderId, doc.getCompanyId()) == null) {
				throw new ApprNotFoundException("company folder not found: " + folderId);
			}
			fileInto(ApprFolderDoc.FolderType.COMPANY, folderId, docId);
		}
		// The answer is read back from the links just written.
		return getCompanyDocFolders(docId);
	}

	/** The document as an HTML file. */
	public AttachFile downloadDocument(Long docId, Long userId, String serverUrl) throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		// The single page keeps opinions and comments and leaves input boxes as they are.
		return tempFile(doc.getTitle() + ".html", "text/html", html(doc, true, true, false, serverUrl).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The document as a ZIP file: its HTML page (with opinions, comments and input boxes as text,
	 * as the options say), its attachments and the documents it refers to.
	 */
	public AttachFile downloadDocumentAddition(Long docId, Long userId, String serverUrl, DocumentDownloadAdditionOptionModel option)
			throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the ZipOutputStream before toByteArray; closing writes the
		// archive's central directory, without which the bytes are not a complete ZIP.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The page is named <id>.html, an attachment attach/<attachId>_<name> and a referred
			// document reference/<id>.html. Attachment 7 named plan.pdf becomes attach/7_plan.pdf,
			// and the id keeps two files of the same name apart.
			zip(zip, doc.getId() + ".html", html(doc, option.isContainOpinion(), option.isContainComment(), option.isConvertInputBox(), serverUrl)
					.getBytes(StandardCharsets.UTF_8));
			if (option.isContainAttach()) {
				for (AttachFile attach : attachFileHelper.getAttachFiles(DocumentService.ATTACH_OWNER, docId)) {
					zip(zip, "attach/" + attach.getId() + "_" + attach.getName(), Files.readAllBytes(attachFileHelper.getFile(attach).toPath()));
				}
			}
			if (option.isContainRefDoc()) {
				for (ApprDocument ref : documentRepository.findAll(documentService.refDocIds(doc))) {
					// Referred documents are plain pages, with no opinions or comments and inputs
					// unchanged.
					zip(zip, "reference/" + ref.getId() + ".html", html(ref, false, false, false, serverUrl).getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return tempFile(doc.getTitle() + ".zip", "application/zip", bytes.toByteArray());
	}

	/**
	 * An entry is opened, written and closed in turn, the order ZipOutputStream needs before the
	 * next entry.
	 */
	private static void zip(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	private String html(ApprDocument doc, boolean opinions, boolean comments, boolean convertInputBox, String serverUrl) {
		// Comments become lines of the writer's name, a colon and the content, oldest first; with
		// comments false the list is empty.
		List<String> texts = comments ? commentRepository.findByDocumentIdOrderByIdAsc(doc.getId()).stream()
				.map(c -> documentService.userName(c.getWriterId()) + ": " + c.getContent()).collect(Collectors.toList()) : new ArrayList<>();
		String html = documentService.html(doc, opinions, texts, serverUrl);
		if (!convertInputBox) {
			return html;
		}
		// The page is parsed only when convertInputBox is set. Each input or textarea becomes
		// plain text: a textarea gives its text and an input its value, so <input value="42">
		// reads 42.
		Document page = Jsoup.parse(html);
		for (Element input : page.select("input, textarea")) {
			input.replaceWith(new TextNode(input.tagName().equals("textarea") ? input.text() : input.val()));
		}
		return page.outerHtml();
	}

	/** A download not kept as an attachment: the content in a temp file. */
	private AttachFile tempFile(String name, String contentType, byte[] content) throws IOException {
		// The content is stored as a temp file and its path resolved back to a File for the path
		// and size; getTempFile gets null as the host id here.
		File file = attachFileHelper.getTempFile(null, attachFileHelper.saveTempFile(new ByteArrayInputStream(content)));
		AttachFile attach = new AttachFile(name, file.getPath(), file.length());
		attach.setContentType(contentType);
		return attach;
	}

	/** The mail window's start: the document's title and page, the page and its attachments as temp files. */
	public ApprDocumentMailModel getMailPopupData(Long userId, Long docId, String serverUrl) throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		ApprDocumentMailModel model = new ApprDocumentMailModel();
		model.setSubject(doc.getTitle());
		// The mail body is the page with opinions but no comments, and the same page is also
		// attached as an HTML file.
		model.setContent(html(doc, true, false, false, serverUrl));
		model.getAttaches().add(temp(doc.getTitle() + ".html", new ByteArrayInputStream(model.getContent().getBytes(StandardCharsets.UTF_8))));
		model.getAttaches().addAll(tempCopies(docId));
		return model;
	}

	/** The document's attachments copied to temp files. */
	private List<UploadAttachModel> tempCopies(Long docId) throws IOException {
		List<UploadAttachModel> copies = new ArrayList<>();
		for (AttachFile attach : attachFileHelper.getAttachFiles(DocumentService.ATTACH_OWNER, docId)) {
			// Each copy is made from the stored file's stream under the attachment's name.
			copies.add(temp(attach.getName(), new FileInputStream(attachFileHelper.getFile(attach))));
		}
		return copies;
	}

	/** Posts the document to the board model.boardId: its page after what the user wrote, and its attachments. */
	public void sendPost(Long userId, Long docId, DetailPostModel model, String serverUrl) throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		// The title falls back to the document's when the user gave none.
		model.setTitle(model.getTitle() == null ? doc.getTitle() : model.getTitle());
		// The user's text comes first, then the inner HTML of the page's body, so no second html
		// or head element lands in the post.
		model.setContent((model.getContent() == null ? "" : model.getContent()) + Jsoup.parse(html(doc, true, false, false, serverUrl)).body().html());
		// Temp copies become attachments by host id, path and name, the fields saveComment also
		// reads from an AttachModel.
		for (UploadAttachModel copy : tempCopies(docId)) {
			AttachModel attach = new AttachModel();
			attach.setHostId(copy.getHostId());
			attach.setPath(copy.getFilePath());
			attach.setName(copy.getFileName());
			model.getAttaches().add(attach);
		}
		postWebService.createPost(userId, model.getBoardId(), model);
	}

	private UploadAttachModel temp(String name, InputStream content) throws IOException {
		String path = attachFileHelper.saveTempFile(content);
		// The host id comes from the service properties and the extension from FilenameUtils, so
		// plan.pdf gives pdf and a name without a dot gives an empty one; the size is read from
		// the file just saved.
		return new UploadAttachModel(serviceProperties.getHostId(), name, path, FilenameUtils.getExtension(name),
				attachFileHelper.getTempFile(null, path).length());
	}

	/** The action copy of the document as the template makes it: {title}, {docNum} and {content} filled in. */
	public ApprDocumentModel createActCopyForm(Long userId, Long docId, Long actCopyFormId) throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		ActionCopyForm form = actCopyForm(doc, actCopyFormId);
		ApprDocumentModel model = documentService.toDocumentModel(doc, userId);
		// The placeholders are replaced in turn: title, number, then body, so the body's text goes
		// in last and is left as it is. String.valueOf writes a null value as the text null. With
		// template <h1>{title}</h1>{content} and title Budget, the result is <h1>Budget</h1>
		// followed by the document's body.
		model.getDocument().setDocBodyContent(String.valueOf(form.getContent()).replace("{title}", String.valueOf(doc.getTitle()))
				.replace("{docNum}", String.valueOf(doc.getDocNum())).replace("{content}", String.valueOf(doc.getContent())));
		return model;
	}

	/** Keeps the action copy as written, as a version of the document. */
	public ApprDocumentModel saveActCopyForm(Long userId, Long docId, Long actCopyFormId, ApprDocEditModel model) throws IOException {
		ApprDocument doc = documentService.getReadable(userId, docId);
		// Called only to check that the form belongs to the document's company.
		actCopyForm(doc, actCopyFormId);
		// The copy is an ApprDocument not saved here, carrying the document's id with the written
		// title and body, and it is passed only to log; the document keeps its own title and
		// content.
		ApprDocument copy = new ApprDocument();
		copy.setId(docId);
		copy.setTitle(model.getDocument().getTitle() == null ? doc.getTitle() : model.getDocument().getTitle());
		copy.setContent(model.getDocument().getDocBodyContent());
		documentService.log(copy, userId, "ACTCOPY", null, true);
		return documentService.toDocumentModel(doc, userId);
	}

	private ActionCopyForm actCopyForm(ApprDocument doc, Long actCopyFormId) {
		ActionCopyForm form = actionCopyFormRepository.findOne(actCopyFormId);
		// A form of another company reads as not found.
		if (form == null || !form.getCompanyId().equals(doc.getCompanyId())) {
			throw new ApprNotFoundException("action copy form not found: " + actCopyFormId);
		}
		return form;
	}

	/** Adds the readers to each document the user may read (one already its reader is not added again); they read it as not yet read. */
	public void addReadersAtOnce(Long userId, com.evladex.go.appr.domain.model.DocumentsReadersModel model) {
		for (Long docId : model.getDocIds()) {
			ApprDocument doc = documentService.getReadable(userId, docId);
			List<ApprParticipant> participants = participantRepository.findByDocumentIdOrderByIdAsc(docId);
			for (ApprUserModel reader : model.getReaders()) {
				// A reader is already there when a READER participant has the same user and
				// department. Objects.equals matches two nulls, so a department-only reader is
				// matched by its department.
				if (participants.stream().noneMatch(p -> p.getType() == ApprParticipant.Type.READER && java.util.Objects.equals(p.getUserId(), reader.getUserId())
						&& java.util.Objects.equals(p.getDeptId(), reader.getDeptId()))) {
					ApprParticipant participant = new ApprParticipant();
					participant.setDocumentId(docId);
					participant.setType(ApprParticipant.Type.READER);
					participant.setUserId(reader.getUserId());
					participant.setDeptId(reader.getDeptId());
					participant.setName(reader.getName());
					// The new participant joins the list, so a reader named twice in one request
					// is added once.
					participants.add(participantRepository.save(participant));
				}
			}
			// Each document is touched, even when no reader was new.
			documentService.touch(doc);
		}
	}

	/** The document for the admin of its company (byAdmin), else if the user may read it. */
	private ApprDocument readable(Long userId, Long docId, boolean byAdmin) {
		ApprDocument doc = documentService.get(docId);
		// With byAdmin, the only check is that the user's company is the document's; otherwise
		// canRead decides.
		if (byAdmin ? !doc.getCompanyId().equals(documentService.user(userId).getCompanyId()) : !documentService.canRead(userId, doc)) {
			throw new UnauthorizedException("document " + docId + " is not readable by user " + userId);
		}
		return doc;
	}

	/** The document as the admin of its company reads it. */
	public ApprDocumentModel getDocument(Long docId, Long userId) {
		return documentService.toDocumentModel(readable(userId, docId, true), userId);
	}

	/** The admin deletes the documents of his company for good. */
	public void deleteDocumentPermanent(Long userId, IdsModel models) {
		// Documents are removed in the order given; one of another company throws and stops the
		// rest.
		models.getIds().forEach(docId -> remove(readable(userId, docId, true)));
	}
}
