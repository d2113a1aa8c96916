/*
 * Central rules for approval documents used by other services. Read access (canRead) combines the
 * drafter, the line's steps through actingFor deputies, participants and document masters; edit
 * access (getEditable) depends on status and on whose turn it is. A line is a seq-ordered list of
 * activities: draft marks the document in progress and calls advance, which hands the turn to the
 * next READY step or calls complete, numbering the document from the company config. Changes are
 * saved through touch, which also reindexes the document, and log writes history entries. The
 * remaining methods convert entities to models, HTML and JSON.
 */
package com.evladex.go.appr.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jsoup.nodes.Entities;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprConfig;
import com.evladex.go.appr.domain.ApprDocHistory;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.UserApprDeputy;
import com.evladex.go.appr.domain.model.ApprActivityGroupModel;
import com.evladex.go.appr.domain.model.ApprActivityModel;
import com.evladex.go.appr.domain.model.ApprDocEditModel;
import com.evladex.go.appr.domain.model.ApprDocumentModel;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.domain.model.DocInfoModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocReferenceModel;
import com.evladex.go.appr.domain.model.DocumentModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.exception.TooMuchActivitiesException;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprConfigRepository;
import com.evladex.go.appr.repository.ApprDocHistoryRepository;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.appr.repository.ApprMasterRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.appr.repository.UserApprDeputyRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The approval documents' rules, shared by the document and approval services: who may read a
 * document or act on it, its edits, its line's turns, its completion with the company's number,
 * its history, and its models. Every change of a document goes through touch.
 */
@Service
@Transactional
public class DocumentService {

	/** The owner types of document and comment attachments. */
	public static final String ATTACH_OWNER = "APPR_DOC";
	public static final String COMMENT_ATTACH_OWNER = "APPR_COMMENT";

	/**
	 * Shared mapper behind toJson and fromJson.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * A step in WAIT or HOLD holds the turn: advance does nothing while one exists, and getTurn
	 * returns only such steps.
	 */
	private static final Set<ApprActivity.Status> TURN = EnumSet.of(ApprActivity.Status.WAIT, ApprActivity.Status.HOLD);

	@Autowired private ApprDocumentRepository documentRepository;
	@Autowired private ApprActivityRepository activityRepository;
	@Autowired private ApprParticipantRepository participantRepository;
	@Autowired private ApprDocHistoryRepository historyRepository;
	@Autowired private ApprMasterRepository masterRepository;
	@Autowired private ApprConfigRepository configRepository;
	@Autowired private UserApprDeputyRepository deputyRepository;
	@Autowired private UserService userService;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private SessionContext sessionContext;
	@Autowired private ApprClassificationRuleService classificationRuleService;

	/**
	 * Used by touch to rewrite a document's search entry after each save.
	 */
	@Autowired private ApprDocIndexImportService indexImportService;

	/** Sets the documents the document refers to; its writer does. */
	public void updateDocReferenceList(Long docId, List<Long> refDocIds) {
		Long userId = sessionUserId();
		// The drafter may change references before drafting; once the document is in progress,
		// only the approver whose turn it is.
		ApprDocument doc = getEditable(userId, docId, ApprDocument.Status.CREATE, ApprDocument.Status.TEMPSAVE,
				ApprDocument.Status.INPROGRESS);
		if (refDocIds != null) {
			// Only newly added references must be readable; getReadable throws for any that is
			// not, before anything is stored. References already on the document are kept without
			// a new check.
			List<Long> kept = refDocIds(doc);
			refDocIds.stream().filter(refId -> !kept.contains(refId)).forEach(refId -> getReadable(userId, refId));
		}
		// Stored as a comma-joined string, e.g. [3, 7] becomes "3,7". Null clears the references
		// and an empty list stores an empty string; refDocIds reads both back as no references.
		doc.setRefDocIds(refDocIds == null ? null : refDocIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
		touch(doc);
	}

	public Long sessionUserId() {
		return sessionContext.getSessionUserId();
	}

	public ApprDocument get(Long docId) {
		// A null id throws NotFoundException without a query.
		ApprDocument doc = docId == null ? null : documentRepository.findOne(docId);
		if (doc == null) {
			throw new NotFoundException("document not found: " + docId);
		}
		return doc;
	}

	/** The document, if the user may read it. */
	public ApprDocument getReadable(Long userId, Long docId) {
		ApprDocument doc = get(docId);
		if (!canRead(userId, doc)) {
			throw new UnauthorizedException("document " + docId + " is not readable by user " + userId);
		}
		return doc;
	}

	/** The document, if the session user may read it. */
	public ApprDocument getReadable(Long docId) {
		return getReadable(sessionUserId(), docId);
	}

	/**
	 * The drafter reads his document; once drafted, so do those on its line (or their deputies),
	 * its references, its readers and receiving departments once it is complete, and the company's
	 * document masters.
	 */
	public boolean canRead(Long userId, ApprDocument doc) {
		// The drafter can always read, whatever the status.
		if (userId.equals(doc.getDrafterId())) {
			return true;
		}
		// Unsent documents are visible to the drafter alone.
		if (doc.getStatus() == ApprDocument.Status.CREATE || doc.getStatus() == ApprDocument.Status.TEMPSAVE) {
			return false;
		}
		// Any step of the line, in any status, held by the user or by someone he deputizes for,
		// grants reading.
		List<Long> actingFor = actingFor(userId);
		if (activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream().anyMatch(a -> actingFor.contains(a.getUserId()))) {
			return true;
		}
		List<Long> deptIds = deptIds(userId);
		boolean complete = doc.getStatus() == ApprDocument.Status.COMPLETE;
		for (ApprParticipant p : participantRepository.findByDocumentIdOrderByIdAsc(doc.getId())) {
			// A participant reaches the user by his own id or by one of his department
			// memberships; receivers are stored without a user, so they reach only through their
			// department.
			boolean reaches = userId.equals(p.getUserId()) || (p.getDeptId() != null && deptIds.contains(p.getDeptId()));
			// References read as soon as the document is drafted; readers and receivers only once
			// it is COMPLETE. OFFICIAL participants never grant reading here.
			if (reaches && (p.getType() == ApprParticipant.Type.REFERENCE || (complete && p.getType() != ApprParticipant.Type.OFFICIAL))) {
				return true;
			}
		}
		// Document masters of the company read any document past the draft states.
		return isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.APPROVALDOC);
	}

	/**
	 * The document for an edit in one of the states given: its drafter edits it before it is in
	 * progress, the approver whose turn it is while it is.
	 */
	public ApprDocument getEditable(Long userId, Long docId, ApprDocument.Status... states) {
		ApprDocument doc = get(docId);
		// The status check comes first, so a document in a state not listed throws
		// DocumentStatusException even for its drafter.
		if (!Arrays.asList(states).contains(doc.getStatus())) {
			throw new DocumentStatusException("document " + docId + " is " + doc.getStatus());
		}
		// While in progress, the user needs a turn on the line, which a deputy may hold for
		// another user. In any other allowed state only the drafter may edit; e.g. anyone else
		// opening a TEMPSAVE document gets UnauthorizedException.
		if (doc.getStatus() == ApprDocument.Status.INPROGRESS ? getTurn(userId, doc) == null : !userId.equals(doc.getDrafterId())) {
			throw new UnauthorizedException("document " + docId + " is not editable by user " + userId);
		}
		return doc;
	}

	/** The step of the line that is the user's turn (his own, or one he acts on as deputy); null if none. */
	public ApprActivity getTurn(Long userId, ApprDocument doc) {
		List<Long> actingFor = actingFor(userId);
		// Steps come in seq order, so when several parallel agreements wait at once, the user's
		// step with the lowest seq is returned.
		return activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream()
				.filter(a -> TURN.contains(a.getStatus()) && actingFor.contains(a.getUserId())).findFirst().orElse(null);
	}

	/** The user, and those whose deputy he is now. */
	public List<Long> actingFor(Long userId) {
		// One moment is used for every delegation checked in this call.
		Date now = new Date();
		// The user himself is always first, followed by those he deputizes for; the list is
		// mutable because entries are added.
		List<Long> ids = new ArrayList<>(Collections.singletonList(userId));
		for (UserApprDeputy deputy : deputyRepository.findByDeputyUserId(userId)) {
			// A delegation counts when its flag is TRUE (null counts as off) and now lies within
			// startAt and endAt, both inclusive; a missing bound leaves that side open.
			if (Boolean.TRUE.equals(deputy.getUseFlag()) && (deputy.getStartAt() == null || !now.before(deputy.getStartAt()))
					&& (deputy.getEndAt() == null || !now.after(deputy.getEndAt()))) {
				ids.add(deputy.getUserId());
			}
		}
		return ids;
	}

	public List<Long> deptIds(Long userId) {
		// The departments the repository lists for the user; canRead matches participants'
		// departments against them.
		return deptMemberRepository.findLiveByUserId(userId).stream().map(m -> m.getDeptId()).collect(Collectors.toList());
	}

	public boolean isMaster(Long userId, Long companyId, ApprMaster.MasterType type) {
		// True when any master of the given type for the company is this user; a company without
		// such masters gives false.
		return masterRepository.findByCompanyIdAndMasterType(companyId, type).stream().anyMatch(m -> m.getUserId().equals(userId));
	}

	public User user(Long userId) {
		// Unlike userName, a missing user is an error here.
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	/** A user of the session user's company; NotFoundException for any other. */
	public User colleague(Long userId) {
		User user = user(userId);
		// A user of another company gets the same NotFoundException as a missing one.
		if (!user.getCompanyId().equals(user(sessionUserId()).getCompanyId())) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	/** The company's approval settings, locked for a change when lock is set. */
	public ApprConfig config(Long companyId, boolean lock) {
		// With lock set the lookup goes through findByCompanyId, otherwise through findOne with
		// the company id as key. A company without settings gets a new ApprConfig saved and
		// returned, so callers never receive null.
		ApprConfig config = lock ? configRepository.findByCompanyId(companyId) : configRepository.findOne(companyId);
		return config == null ? configRepository.save(new ApprConfig(companyId)) : config;
	}

	/** Refuses a line longer than the company allows. */
	public void checkLineLength(Long companyId, int count) {
		// A count equal to the maximum is allowed: with a maximum of 10, ten steps pass and eleven
		// throw.
		if (count > config(companyId, false).getMaxActivityCount()) {
			throw new TooMuchActivitiesException(count + " steps are more than the company allows");
		}
	}

	/**
	 * Applies what the writer sent: title, body and security level; before it is in progress also
	 * its line, whom it goes to, and its attachments (a list left out keeps what the document has).
	 */
	public ApprDocument save(Long userId, ApprDocEditModel model, ApprDocument.Status... states) throws IOException {
		// Each field is optional, and a null one leaves the document's value; the document part
		// itself is required because it carries the id.
		if (model.getDocument() == null) {
			throw new BadRequestException("document is required");
		}
		// states go on to getEditable, which checks both the status and the user's right to edit.
		ApprDocument doc = getEditable(userId, model.getDocument().getId(), states);
		DocumentModel fields = model.getDocument();
		if (fields.getTitle() != null) {
			doc.setTitle(fields.getTitle());
		}
		if (fields.getDocBodyContent() != null) {
			doc.setContent(fields.getDocBodyContent());
		}
		if (fields.getSecurityLevel() != null) {
			doc.setSecurityLevel(fields.getSecurityLevel());
		}
		// Line, parallel flag and participants change only before the document is in progress; an
		// approver in turn may still edit the title, body, security level and attachments.
		if (doc.getStatus() != ApprDocument.Status.INPROGRESS) {
			// The flag is a primitive, so it is always taken from the request and becomes false
			// when the client leaves it out.
			doc.setUseParallelAgreement(fields.isUseParallelAgreement());
			if (model.getActivities() != null) {
				setLine(doc, model.getActivities());
			}
			setParticipants(doc, model);
		}
		if (model.getAttaches() != null) {
			// The list is the full set to keep: existing attachments whose ids are not listed are
			// deleted first, then each entry with a null id is stored from its uploaded temporary
			// file.
			List<Long> kept = model.getAttaches().stream().map(AttachModel::getId).collect(Collectors.toList());
			attachFileHelper.getAttachFiles(ATTACH_OWNER, doc.getId()).stream().filter(a -> !kept.contains(a.getId())).forEach(attachFileHelper::deleteAttachFile);
			for (AttachModel attach : model.getAttaches()) {
				if (attach.getId() == null) {
					attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(), ATTACH_OWNER,
							doc.getId(), userId);
				}
			}
		}
		// Saves and reindexes, so search sees the new title, body and attachments.
		return touch(doc);
	}

	/** Replaces the document's line by the steps given, all waiting for their turn. */
	public void setLine(ApprDocument doc, List<ApprActivityModel> steps) {
		// The length is checked before anything is deleted, so a refused line leaves the old one
		// in place.
		checkLineLength(doc.getCompanyId(), steps.size());
		activityRepository.deleteByDocumentId(doc.getId());
		int seq = 0;
		for (ApprActivityModel step : steps) {
			ApprActivity activity = new ApprActivity();
			activity.setDocumentId(doc.getId());
			// seq starts at 0 and follows the list order; advance and getTurn depend on this
			// order.
			activity.setSeq(seq++);
			// A step without a type is an approval.
			activity.setType(step.getType() == null ? ApprActivity.Type.APPROVAL : step.getType());
			// user() makes an unknown user id throw NotFoundException; steps saved before it
			// belong to the same transaction.
			activity.setUserId(user(step.getUserId()).getId());
			activity.setDeptId(step.getDeptId());
			activityRepository.save(activity);
		}
	}

	/** Replaces each kind of participant whose list the model holds. */
	public void setParticipants(ApprDocument doc, DocInfoModel model) {
		// Each kind is handled on its own: a null list keeps that kind's participants, and an
		// empty list removes them all.
		setParticipants(doc, ApprParticipant.Type.READER, model.getReaders());
		setParticipants(doc, ApprParticipant.Type.REFERENCE, model.getReferences());
		setParticipants(doc, ApprParticipant.Type.RECEIVER, model.getReceivers());
		setParticipants(doc, ApprParticipant.Type.OFFICIAL, model.getOfficials());
	}

	private void setParticipants(ApprDocument doc, ApprParticipant.Type type, List<ApprUserModel> models) {
		if (models == null) {
			return;
		}
		participantRepository.deleteByDocumentIdAndType(doc.getId(), type);
		for (ApprUserModel model : models) {
			ApprParticipant participant = new ApprParticipant();
			participant.setDocumentId(doc.getId());
			participant.setType(type);
			// Receivers are departments, so any user id sent with a receiver is dropped.
			participant.setUserId(type == ApprParticipant.Type.RECEIVER ? null : model.getUserId());
			participant.setDeptId(model.getDeptId());
			participant.setName(model.getName());
			participantRepository.save(participant);
		}
	}

	/** Sends the document on its line: in progress, its first steps take their turn. */
	public void draft(ApprDocument doc, Long userId) {
		// Status and draft time are set before advance, because advance may complete the document
		// at once when the line has no ready step, replacing INPROGRESS with COMPLETE.
		doc.setStatus(ApprDocument.Status.INPROGRESS);
		doc.setDraftedAt(new Date());
		// version true stores the title and body as they were when drafted in the history.
		log(doc, userId, "DRAFT", null, true);
		advance(doc);
		// One save and reindex covers both the draft fields and any completion.
		touch(doc);
	}

	/**
	 * Gives the turn to the next step of the line once no step has it (to the consecutive
	 * agreements after it too, when they go in parallel); completes the document when no step is
	 * left.
	 */
	public void advance(ApprDocument doc) {
		List<ApprActivity> line = activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId());
		// While any step holds the turn the line does not move, so after parallel agreements the
		// next step starts only once all of them have acted.
		if (line.stream().anyMatch(a -> TURN.contains(a.getStatus()))) {
			return;
		}
		List<ApprActivity> ready = line.stream().filter(a -> a.getStatus() == ApprActivity.Status.READY).collect(Collectors.toList());
		// No step is left ready, e.g. because the last approver has acted or the line is empty, so
		// the document completes.
		if (ready.isEmpty()) {
			complete(doc);
			return;
		}
		ready.get(0).setStatus(ApprActivity.Status.WAIT);
		// Parallel steps open only when the document uses parallel agreement and the first ready
		// step is an agreement; the run stops at the first step of another type. Ready types
		// AGREEMENT, AGREEMENT, APPROVAL, AGREEMENT open only the first two.
		for (int i = 1; doc.isUseParallelAgreement() && ready.get(0).getType() == ApprActivity.Type.AGREEMENT && i < ready.size()
				&& ready.get(i).getType() == ApprActivity.Type.AGREEMENT; i++) {
			ready.get(i).setStatus(ApprActivity.Status.WAIT);
		}
	}

	/** Completes the document with the next number of the company's numbering; its receivers may receive it. */
	private void complete(ApprDocument doc) {
		doc.setStatus(ApprDocument.Status.COMPLETE);
		doc.setCompletedAt(new Date());
		// The config is read with lock because its numbering counter changes here.
		ApprConfig config = config(doc.getCompanyId(), true);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The counter restarts at 1 when the stored year is not the current one and otherwise
		// increments; with a stored seq of 41 in the same year, this document gets 42.
		config.setDocNumSeq(config.getDocNumYear() == year ? config.getDocNumSeq() + 1 : 1);
		config.setDocNumYear(year);
		Department dept = doc.getDrafterDeptId() == null ? null : departmentRepository.findOne(doc.getDrafterDeptId());
		// The department part is the abbreviation, falling back to the code, and is empty when
		// there is no department.
		String deptPart = dept == null ? null : dept.getAbbreviation() != null ? dept.getAbbreviation() : dept.getCode();
		// The placeholders {DEPT}, {YEAR} and {SEQ} are replaced in the company format. {SEQ} is
		// zero-padded to the configured length with at least one digit, e.g. seq 7 with length 4
		// gives 0007.
		doc.setDocNum(config.getDocNumFormat().replace("{DEPT}", deptPart == null ? "" : deptPart).replace("{YEAR}", String.valueOf(year))
				.replace("{SEQ}", String.format("%0" + Math.max(1, config.getDocNumSeqLength()) + "d", config.getDocNumSeq())));
		for (ApprParticipant p : participantRepository.findByDocumentIdOrderByIdAsc(doc.getId())) {
			// Receivers and officials become WAITING now that the document is complete; readers
			// and references keep their status.
			if (p.getType() == ApprParticipant.Type.RECEIVER || p.getType() == ApprParticipant.Type.OFFICIAL) {
				p.setStatus(ApprParticipant.Status.WAITING);
			}
		}
		// A null actor marks an action no user took, and toLogModel then shows no actor.
		log(doc, null, "COMPLETE", null, false);
		// Classification runs last, after status, number and completion date are set.
		classificationRuleService.classify(doc);
	}

	/** Keeps the action in the document's history; with version, the title and body it left. */
	public void log(ApprDocument doc, Long actorId, String action, String comment, boolean version) {
		ApprDocHistory history = new ApprDocHistory();
		history.setDocumentId(doc.getId());
		history.setActorId(actorId);
		history.setAction(action);
		history.setComment(comment);
		// Only versioned entries keep a copy of the title and body; other entries leave them null.
		if (version) {
			history.setTitle(doc.getTitle());
			history.setContent(doc.getContent());
		}
		historyRepository.save(history);
	}

	/** Saves the change and writes the document's search index entry anew. */
	public ApprDocument touch(ApprDocument doc) {
		// updatedAt is set before saving; the saved instance, not the argument, is indexed and
		// returned.
		doc.setUpdatedAt(new Date());
		ApprDocument saved = documentRepository.save(doc);
		indexImportService.index(saved);
		return saved;
	}

	/** The user's reader or reference parts of the document are read; the read is kept. */
	public void markRead(ApprDocument doc, Long userId) {
		for (ApprParticipant p : participantRepository.findByDocumentIdOrderByIdAsc(doc.getId())) {
			// Only the user's own entries are marked, not his departments' entries or receivers.
			// An entry that already has a status is left alone, so the first read time is kept.
			if (userId.equals(p.getUserId()) && p.getType() != ApprParticipant.Type.RECEIVER && p.getStatus() == null) {
				p.setStatus(ApprParticipant.Status.READ);
				p.setActedAt(new Date());
			}
		}
		log(doc, userId, "READ", null, false);
	}

	public List<Long> refDocIds(ApprDocument doc) {
		// Null or empty gives an empty list; otherwise each comma-separated part is parsed, e.g.
		// "3,7" gives [3, 7].
		return doc.getRefDocIds() == null || doc.getRefDocIds().isEmpty() ? Collections.<Long>emptyList()
				: Arrays.stream(doc.getRefDocIds().split(",")).map(Long::valueOf).collect(Collectors.toList());
	}

	public DocumentModel toModel(ApprDocument doc) {
		DocumentModel model = new DocumentModel();
		BeanUtils.copyProperties(doc, model);
		model.setDocBodyContent(doc.getContent());
		model.setDrafterName(userName(doc.getDrafterId()));
		model.setDrafterDeptName(deptName(doc.getDrafterDeptId()));
		return model;
	}

	public <T extends DocInfoModel> T toInfoModel(ApprDocument doc, T model) {
		model.setDocument(toModel(doc));
		// One query loads all participants, which are split by type below while keeping their id
		// order.
		List<ApprUserModel> participants = participantRepository.findByDocumentIdOrderByIdAsc(doc.getId()).stream().map(this::toModel)
				.collect(Collectors.toList());
		model.setReaders(ofType(participants, ApprParticipant.Type.READER));
		model.setReferences(ofType(participants, ApprParticipant.Type.REFERENCE));
		model.setReceivers(ofType(participants, ApprParticipant.Type.RECEIVER));
		model.setOfficials(ofType(participants, ApprParticipant.Type.OFFICIAL));
		return model;
	}

	private static List<ApprUserModel> ofType(List<ApprUserModel> participants, ApprParticipant.Type type) {
		return participants.stream().filter(p -> p.getType() == type).collect(Collectors.toList());
	}

	/** The document as the user reads it, with his turn if he has one. */
	public ApprDocumentModel toDocumentModel(ApprDocument doc, Long userId) {
		ApprDocumentModel model = toInfoModel(doc, new ApprDocumentModel());
		model.setActivities(activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream().map(this::toModel).collect(Collectors.toList()));
		model.setAttaches(attachFileHelper.getAttachFiles(ATTACH_OWNER, doc.getId()).stream().map(AttachModel::new).collect(Collectors.toList()));
		// Referenced ids are loaded in one query and shown as list entries.
		model.setDocReferences(documentRepository.findAll(refDocIds(doc)).stream().map(ref -> toListModel(ref, new DocReferenceModel()))
				.collect(Collectors.toList()));
		// READ entries are left out, so the log shows only actions taken on the document.
		model.setActionLogs(historyRepository.findByDocumentIdOrderByIdAsc(doc.getId()).stream().filter(h -> !"READ".equals(h.getAction()))
				.map(h -> toLogModel(h, new ActionLogModel())).collect(Collectors.toList()));
		// The user's turn is looked up only for documents in progress.
		ApprActivity turn = doc.getStatus() == ApprDocument.Status.INPROGRESS ? getTurn(userId, doc) : null;
		model.setMyActivity(turn == null ? null : toModel(turn));
		return model;
	}

	public ApprActivityModel toModel(ApprActivity activity) {
		ApprActivityModel model = new ApprActivityModel();
		BeanUtils.copyProperties(activity, model);
		model.setUserName(userName(activity.getUserId()));
		model.setDeptName(deptName(activity.getDeptId()));
		return model;
	}

	public <T extends ApprUserModel> T toModel(ApprParticipant participant, T model) {
		BeanUtils.copyProperties(participant, model);
		model.setUserName(userName(participant.getUserId()));
		model.setDeptName(deptName(participant.getDeptId()));
		return model;
	}

	public ApprUserModel toModel(ApprParticipant participant) {
		return toModel(participant, new ApprUserModel());
	}

	public <T extends DocListModel> T toListModel(ApprDocument doc, T model) {
		BeanUtils.copyProperties(doc, model);
		model.setDrafterName(userName(doc.getDrafterId()));
		return model;
	}

	public <T extends ActionLogModel> T toLogModel(ApprDocHistory history, T model) {
		BeanUtils.copyProperties(history, model);
		// actor is null for entries without an actor id; an actor id whose user is missing throws
		// through user().
		model.setActor(history.getActorId() == null ? null : new SimpleUserModel(user(history.getActorId())));
		return model;
	}

	public String userName(Long userId) {
		// A null id or a missing user gives null rather than an error, so models still build when
		// a user is gone.
		User user = userId == null ? null : userService.get(userId);
		return user == null ? null : user.getName();
	}

	public String deptName(Long deptId) {
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		return dept == null ? null : dept.getName();
	}

	/** The document as one HTML page: its fields, its line (with opinions), body and comments. */
	public String html(ApprDocument doc, boolean opinions, List<String> comments, String serverUrl) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">");
		// A base element makes relative links in the body resolve against the server URL plus a
		// trailing slash; a null serverUrl adds no base.
		html.append(serverUrl == null ? "" : "<base href=\"" + Entities.escape(serverUrl) + "/\">");
		html.append("<title>").append(escape(doc.getTitle())).append("</title></head><body><h1>").append(escape(doc.getTitle())).append("</h1><p>")
				.append(escape(doc.getDocNum())).append(" ").append(escape(userName(doc.getDrafterId()))).append(" ")
				.append(escape(deptName(doc.getDrafterDeptId()))).append("</p><table>");
		for (ApprActivity a : activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId())) {
			// Type and status are appended as their enum names; the comment cell stays empty
			// unless opinions is set.
			html.append("<tr><td>").append(a.getType()).append("</td><td>").append(escape(userName(a.getUserId()))).append("</td><td>")
					.append(a.getStatus()).append("</td><td>").append(opinions ? escape(a.getComment()) : "").append("</td></tr>");
		}
		// The body is appended as stored, as HTML, while the other text fields are escaped.
		html.append("</table><div>").append(doc.getContent() == null ? "" : doc.getContent()).append("</div>");
		// comments must not be null; an empty list adds nothing.
		for (String comment : comments) {
			html.append("<p>").append(escape(comment)).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		// Null becomes empty text.
		return text == null ? "" : Entities.escape(text);
	}

	/** The documents' file of the document: its attachment attachId. */
	public AttachFile getAttach(Long docId, Long attachId) {
		// The attachment is looked up under the document owner type and this document id.
		return attachFileHelper.getAttachFile(ATTACH_OWNER, docId, attachId);
	}

	public static String toJson(Object value) {
		try {
			// Null stays null; serialization errors are rethrown as unchecked exceptions.
			return value == null ? null : JSON.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> List<T> fromJson(String json, Class<T> type) {
		try {
			// Null gives a new, modifiable empty list; otherwise the JSON is read as a list of the
			// given type.
			return json == null ? new ArrayList<>() : JSON.readValue(json, JSON.getTypeFactory().constructCollectionType(List.class, type));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The steps of the groups, in order. */
	public static List<ApprActivityModel> flatten(List<ApprActivityGroupModel> groups) {
		// Null groups give an empty list; steps keep the order of their groups and, within each
		// group, their own order.
		return groups == null ? new ArrayList<>() : groups.stream().flatMap(g -> g.getActivities().stream()).collect(Collectors.toList());
	}
}
