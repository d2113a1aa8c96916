/*
 * Serves the official-document screens: reading and previewing a version, keeping each company's
 * forms, senders and signs as ApprOfficialItem rows told apart by Kind, and moving a version's
 * status between waiting, approved and returned. The status moves and addOfficialReceiver start
 * from version(), which loads an OFFICIAL participant and checks the user against the document's
 * drafter and the company's OFFICIALDOC masters. act() then checks the current status, sets the
 * new one, and logs and touches the document. Item reads, updates and deletes go through item(),
 * which refuses ids of another kind or of a company other than the session user's; creates and
 * updates end in save().
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.ApprOfficialItem;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.ApprDocEditModel;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.domain.model.OfficialDocModel;
import com.evladex.go.appr.domain.model.OfficialFormModel;
import com.evladex.go.appr.domain.model.OfficialItemModel;
import com.evladex.go.appr.domain.model.OfficialSenderModel;
import com.evladex.go.appr.domain.model.OfficialSignModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.exception.DuplicatedOfficialFormName;
import com.evladex.go.appr.exception.DuplicatedOfficialSenderName;
import com.evladex.go.appr.exception.DuplicatedOfficialSignName;
import com.evladex.go.appr.repository.ApprOfficialItemRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * Official documents: a completed document goes to each of its official receivers as a version
 * (its OFFICIAL participant), which the company's official document masters send.
 */
@Service
@Transactional
public class OfficialWebService {

	/**
	 * documentService supplies documents, users, master checks, logging and HTML rendering;
	 * participantRepository holds the versions and itemRepository the forms, senders and signs.
	 */
	@Autowired private DocumentService documentService;
	@Autowired private ApprParticipantRepository participantRepository;
	@Autowired private ApprOfficialItemRepository itemRepository;

	/** The version with its document as it is sent, for the document's readers and the official document masters. */
	public OfficialDocModel readOfficialDoc(Long officialId, Long userId) {
		ApprParticipant version = participantRepository.findOne(officialId);
		// A participant of any other type is reported as not found, the same as a missing one.
		if (version == null || version.getType() != ApprParticipant.Type.OFFICIAL) {
			throw new NotFoundException("official document not found: " + officialId);
		}
		ApprDocument doc = documentService.get(version.getDocumentId());
		// Either right is enough: a reader of the document, or an OFFICIALDOC master of the
		// document's company. The user is refused only when both checks fail.
		if (!documentService.canRead(userId, doc) && !documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.OFFICIALDOC)) {
			throw new UnauthorizedException("official document " + officialId + " is not readable by user " + userId);
		}
		OfficialDocModel model = new OfficialDocModel();
		model.setVersion(documentService.toModel(version, new OfficialVersionModel()));
		model.setDocument(documentService.toModel(doc));
		// The body is rendered from the stored document with an empty receiver list, the same list
		// that preview() passes when no receivers are given.
		model.setContent(documentService.html(doc, false, new ArrayList<>(), null));
		return model;
	}

	/** The official document as the writer's document would be sent: its title, receivers and body. */
	public String preview(Long userId, ApprDocEditModel model) {
		// Only title, body and drafter are set on this in-memory document, and this method does
		// not save it.
		ApprDocument doc = new ApprDocument();
		doc.setTitle(model.getDocument().getTitle());
		doc.setContent(model.getDocument().getDocBodyContent());
		doc.setDrafterId(userId);
		// All receiver names become one comma-separated string: receivers named A and B give "A,
		// B".
		String receivers = model.getOfficials() == null ? "" : model.getOfficials().stream().map(ApprUserModel::getName).collect(Collectors.joining(", "));
		// No receivers, or a null list, gives an empty list instead of a list holding "".
		return documentService.html(doc, false, receivers.isEmpty() ? new ArrayList<>() : Collections.singletonList(receivers), null);
	}

	public List<OfficialFormModel> getOfficialFormList(Long companyId, Pageable pageable) {
		return items(companyId, ApprOfficialItem.Kind.FORM, pageable, OfficialFormModel::new);
	}

	public List<OfficialSenderModel> getOfficialSenderList(Long companyId, Pageable pageable) {
		return items(companyId, ApprOfficialItem.Kind.SENDER, pageable, OfficialSenderModel::new);
	}

	public List<OfficialSignModel> getOfficialSignList(Long companyId, Pageable pageable) {
		return items(companyId, ApprOfficialItem.Kind.SIGN, pageable, OfficialSignModel::new);
	}

	/**
	 * The manage variants return exactly the same lists as the plain ones.
	 */
	public List<OfficialFormModel> getManageOfficialFormList(Long companyId, Pageable pageable) {
		return getOfficialFormList(companyId, pageable);
	}

	public List<OfficialSenderModel> getManageOfficialSenderList(Long companyId, Pageable pageable) {
		return getOfficialSenderList(companyId, pageable);
	}

	public List<OfficialSignModel> getManageOfficialSignList(Long companyId, Pageable pageable) {
		return getOfficialSignList(companyId, pageable);
	}

	public OfficialFormModel getOfficialForm(Long formId) {
		// item() has already refused a wrong kind or a foreign company, so only a matching row is
		// copied.
		return toModel(item(formId, ApprOfficialItem.Kind.FORM), new OfficialFormModel());
	}

	public OfficialSenderModel getOfficialSender(Long senderId) {
		return toModel(item(senderId, ApprOfficialItem.Kind.SENDER), new OfficialSenderModel());
	}

	public OfficialSignModel getOfficialSign(Long signId) {
		return toModel(item(signId, ApprOfficialItem.Kind.SIGN), new OfficialSignModel());
	}

	public OfficialFormModel createOfficialForm(Long companyId, OfficialFormModel model) {
		// The company of a new item comes from the companyId parameter, while later reads and
		// updates are checked against the session user's company.
		return save(newItem(companyId, ApprOfficialItem.Kind.FORM), model, new OfficialFormModel(), DuplicatedOfficialFormName::new);
	}

	public OfficialSenderModel createOfficialSender(Long companyId, OfficialSenderModel model) {
		return save(newItem(companyId, ApprOfficialItem.Kind.SENDER), model, new OfficialSenderModel(), DuplicatedOfficialSenderName::new);
	}

	public OfficialSignModel createOfficialSign(Long companyId, OfficialSignModel model) {
		return save(newItem(companyId, ApprOfficialItem.Kind.SIGN), model, new OfficialSignModel(), DuplicatedOfficialSignName::new);
	}

	public OfficialFormModel updateOfficialForm(OfficialFormModel model) {
		// The row is found by the model's id. Company and kind stay as stored, and only name and
		// content change in save().
		return save(item(model.getId(), ApprOfficialItem.Kind.FORM), model, new OfficialFormModel(), DuplicatedOfficialFormName::new);
	}

	public OfficialSenderModel updateOfficialSender(OfficialSenderModel model) {
		return save(item(model.getId(), ApprOfficialItem.Kind.SENDER), model, new OfficialSenderModel(), DuplicatedOfficialSenderName::new);
	}

	public OfficialSignModel updateOfficialSign(OfficialSignModel model) {
		return save(item(model.getId(), ApprOfficialItem.Kind.SIGN), model, new OfficialSignModel(), DuplicatedOfficialSignName::new);
	}

	public void deleteOfficialForm(List<Long> ids) {
		// item() checks each id before it is deleted. Its NotFoundException is unchecked, so
		// Spring's default rollback undoes the deletes already made in the same call.
		ids.forEach(id -> itemRepository.delete(item(id, ApprOfficialItem.Kind.FORM)));
	}

	public void deleteOfficialSender(List<Long> ids) {
		ids.forEach(id -> itemRepository.delete(item(id, ApprOfficialItem.Kind.SENDER)));
	}

	public void deleteOfficialSign(List<Long> ids) {
		ids.forEach(id -> itemRepository.delete(item(id, ApprOfficialItem.Kind.SIGN)));
	}

	/**
	 * The supplier gives a fresh model for each row. Only the page's content is returned, so the
	 * caller gets no total count.
	 */
	private <T extends OfficialItemModel> List<T> items(Long companyId, ApprOfficialItem.Kind kind, Pageable pageable, Supplier<T> type) {
		return itemRepository.findByCompanyIdAndKind(companyId, kind, pageable).getContent().stream().map(i -> toModel(i, type.get()))
				.collect(Collectors.toList());
	}

	/** An item of the kind, of the session user's company. */
	private ApprOfficialItem item(Long id, ApprOfficialItem.Kind kind) {
		// A null id goes straight to NotFound without a repository lookup.
		ApprOfficialItem item = id == null ? null : itemRepository.findOne(id);
		// A wrong kind and another company are reported as not found, just like a missing row. A
		// SENDER id therefore cannot be read or deleted as a FORM.
		if (item == null || item.getKind() != kind || !item.getCompanyId().equals(documentService.user(documentService.sessionUserId()).getCompanyId())) {
			throw new NotFoundException("official " + kind + " not found: " + id);
		}
		return item;
	}

	/**
	 * The item is not saved here; save() saves it after the name checks.
	 */
	private static ApprOfficialItem newItem(Long companyId, ApprOfficialItem.Kind kind) {
		ApprOfficialItem item = new ApprOfficialItem();
		item.setCompanyId(companyId);
		item.setKind(kind);
		return item;
	}

	/** Saves the name and content; a name another item of the kind has is refused. */
	private <T extends OfficialItemModel> T save(ApprOfficialItem item, OfficialItemModel model, T result, Function<String, BadRequestException> duplicate) {
		// The blank check trims, so "   " is refused as required.
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new BadRequestException("name is required");
		}
		// Another row of the same company and kind with this name blocks the save. If item 9 is
		// already "Memo", renaming item 7 to "Memo" fails. Item 7 keeping its own name matches
		// only itself and passes. A new item has a null id, so any match blocks it.
		if (itemRepository.findByCompanyIdAndKindAndName(item.getCompanyId(), item.getKind(), model.getName()).stream().anyMatch(i -> !i.getId().equals(item.getId()))) {
			// The constructor reference passed in chooses the exception type for each kind.
			throw duplicate.apply("the company has an official " + item.getKind() + " named " + model.getName());
		}
		item.setName(model.getName());
		item.setContent(model.getContent());
		// The model is filled from the row the repository returns, not from the input model.
		return toModel(itemRepository.save(item), result);
	}

	private static <T extends OfficialItemModel> T toModel(ApprOfficialItem item, T model) {
		// Spring copies every property with the same name and a compatible type from the entity to
		// the model.
		BeanUtils.copyProperties(item, model);
		return model;
	}

	/** An official document master sends the waiting version. */
	public void approveOfficial(Long versionId, Long userId, String comment) {
		// A master only, and only from WAITING; the acting user is the userId passed in.
		act(version(versionId, userId, true), ApprParticipant.Status.WAITING, ApprParticipant.Status.APPROVED, userId, comment, "OFFICIAL_APPROVE");
	}

	public void approveOfficials(List<Long> versionIds, Long userId, String comment) {
		// The versions are sent one by one. The first refused id throws and stops the loop, and by
		// the default rollback the earlier approvals in the call are undone.
		versionIds.forEach(versionId -> approveOfficial(versionId, userId, comment));
	}

	/** An official document master returns the waiting version to the drafter. */
	public void returnOfficial(Long versionId, Long userId, String comment) {
		act(version(versionId, userId, true), ApprParticipant.Status.WAITING, ApprParticipant.Status.RETURNED, userId, comment, "OFFICIAL_RETURN");
	}

	/** An official document master takes back the sending: the version waits again. */
	public void cancelOfficial(Long versionId) {
		Long userId = documentService.sessionUserId();
		// Only from APPROVED, and acted by the session user. act() clears the master's comment to
		// null.
		act(version(versionId, userId, true), ApprParticipant.Status.APPROVED, ApprParticipant.Status.WAITING, userId, null, "OFFICIAL_CANCEL");
	}

	/** The drafter asks again for the returned version to be sent. */
	public void rerequestOfficial(Long versionId) {
		Long userId = documentService.sessionUserId();
		// onlyMaster is false here, so the document's drafter may re-request as well as a master.
		act(version(versionId, userId, false), ApprParticipant.Status.RETURNED, ApprParticipant.Status.WAITING, userId, null, "OFFICIAL_REREQUEST");
	}

	/** The drafter or an official document master adds a receiver to the completed document: a new version that waits. */
	public OfficialDocModel addOfficialReceiver(Long versionId, OfficialVersionModel model, Long userId) {
		// Any existing version of the document gives access, for the drafter or a master.
		ApprParticipant version = version(versionId, userId, false);
		ApprDocument doc = documentService.get(version.getDocumentId());
		// Receivers are added only to a COMPLETE document.
		if (doc.getStatus() != ApprDocument.Status.COMPLETE) {
			throw new DocumentStatusException("document " + doc.getId() + " is " + doc.getStatus());
		}
		ApprParticipant added = new ApprParticipant();
		added.setDocumentId(doc.getId());
		added.setType(ApprParticipant.Type.OFFICIAL);
		added.setDeptId(model.getDeptId());
		added.setName(model.getName());
		// A new receiver starts WAITING, so a master still has to approve it before it is sent.
		added.setStatus(ApprParticipant.Status.WAITING);
		participantRepository.save(added);
		// The log records the receiver's name in place of a comment.
		documentService.log(doc, userId, "OFFICIAL_RECEIVER", model.getName(), false);
		documentService.touch(doc);
		// The new version is read back through readOfficialDoc, so that method's read check
		// applies to the result.
		return readOfficialDoc(added.getId(), userId);
	}

	/** The version, for an official document master of its company (or, unless onlyMaster, its document's drafter). */
	private ApprParticipant version(Long versionId, Long userId, boolean onlyMaster) {
		ApprParticipant version = versionId == null ? null : participantRepository.findOne(versionId);
		if (version == null || version.getType() != ApprParticipant.Type.OFFICIAL) {
			throw new NotFoundException("official document not found: " + versionId);
		}
		ApprDocument doc = documentService.get(version.getDocumentId());
		// A master always passes. Otherwise the user passes only when onlyMaster is false and he
		// is the drafter; the drafter calling with onlyMaster true is refused.
		if (!documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.OFFICIALDOC) && (onlyMaster || !userId.equals(doc.getDrafterId()))) {
			throw new UnauthorizedException("user " + userId + " does not act on official document " + versionId);
		}
		return version;
	}

	private void act(ApprParticipant version, ApprParticipant.Status from, ApprParticipant.Status to, Long userId, String comment, String action) {
		// The status is checked before anything changes, so a wrong state leaves the version
		// untouched.
		if (version.getStatus() != from) {
			throw new DocumentStatusException("official document " + version.getId() + " is " + version.getStatus());
		}
		version.setStatus(to);
		// The comment is replaced, not appended; a null comment erases the earlier one.
		version.setComment(comment);
		version.setActedAt(new Date());
		ApprDocument doc = documentService.get(version.getDocumentId());
		documentService.log(doc, userId, action, comment, false);
		documentService.touch(doc);
	}
}
