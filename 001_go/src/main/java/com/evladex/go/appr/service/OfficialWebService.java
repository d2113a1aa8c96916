package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.ApprDocEditModel;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.domain.model.OfficialDocModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * Official documents: a completed document goes to each of its official receivers as a version
 * (its OFFICIAL participant), which the company's official document masters send.
 */
@Service
@Transactional
public class OfficialWebService {

	@Autowired private DocumentService documentService;
	@Autowired private ApprParticipantRepository participantRepository;

	/** The version with its document as it is sent, for the document's readers and the official document masters. */
	public OfficialDocModel readOfficialDoc(Long officialId, Long userId) {
		ApprParticipant version = participantRepository.findOne(officialId);
		if (version == null || version.getType() != ApprParticipant.Type.OFFICIAL) {
			throw new NotFoundException("official document not found: " + officialId);
		}
		ApprDocument doc = documentService.get(version.getDocumentId());
		if (!documentService.canRead(userId, doc) && !documentService.isMaster(userId, doc.getCompanyId(), ApprMaster.MasterType.OFFICIALDOC)) {
			throw new UnauthorizedException("official document " + officialId + " is not readable by user " + userId);
		}
		OfficialDocModel model = new OfficialDocModel();
		model.setVersion(documentService.toModel(version, new OfficialVersionModel()));
		model.setDocument(documentService.toModel(doc));
		model.setContent(documentService.html(doc, false, new ArrayList<>(), null));
		return model;
	}

	/** The official document as the writer's document would be sent: its title, receivers and body. */
	public String preview(Long userId, ApprDocEditModel model) {
		ApprDocument doc = new ApprDocument();
		doc.setTitle(model.getDocument().getTitle());
		doc.setContent(model.getDocument().getDocBodyContent());
		doc.setDrafterId(userId);
		String receivers = model.getOfficials() == null ? "" : model.getOfficials().stream().map(ApprUserModel::getName).collect(Collectors.joining(", "));
		return documentService.html(doc, false, receivers.isEmpty() ? new ArrayList<>() : Collections.singletonList(receivers), null);
	}
}
