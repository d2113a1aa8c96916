package com.evladex.go.appr.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprIntegrationContent;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.appr.repository.ApprIntegrationContentRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.doas.domain.model.AllianceApprActivityModel;

/**
 * Documents made from what outside systems send: the session user drafts the content kept for
 * him (once: then it names its document), and the outside system reads the documents' states.
 */
@Service
@Transactional
public class AllianceApprIntegrationService {

	@Autowired private ApprIntegrationContentRepository contentRepository;
	@Autowired private AllianceApprFormService formService;
	@Autowired private DocumentWebService documentWebService;
	@Autowired private DocumentService documentService;
	@Autowired private ApprDocumentRepository documentRepository;
	@Autowired private ApprActivityRepository activityRepository;

	/** The document of the content whose id data is, made for the session user from it when it has none yet. */
	public long createDoc(String data) {
		ApprIntegrationContent content;
		try {
			content = contentRepository.findOne(Long.valueOf(data.trim()));
		} catch (NumberFormatException e) {
			throw new BadRequestException("not a content id: " + data);
		}
		if (content == null) {
			throw new NotFoundException("no content " + data);
		}
		Long userId = documentService.sessionUserId();
		if (!content.getUserId().equals(userId)) {
			throw new UnauthorizedException("content " + data + " is not for user " + userId);
		}
		if (content.getDocId() == null) {
			Form form = formService.inquiryAllianceApprForm(content.getCompanyId(), content.getFormCode());
			if (form == null) {
				throw new NotFoundException("no form " + content.getFormCode());
			}
			content.setDocId(createDocument(userId, form, content.getTitle(), content.getContent()));
		}
		return content.getDocId();
	}

	/** A new document of the form for the user, with the title and body given (the form's where none). */
	public Long createDocument(Long userId, Form form, String title, String body) {
		ApprDocument doc = documentService.get(documentWebService.createDocumentByForm(form.getId(), userId, null, null).getDocument().getId());
		if (title != null) {
			doc.setTitle(title);
		}
		if (body != null) {
			doc.setContent(body);
		}
		return documentService.touch(doc).getId();
	}

	public List<AllianceApprActivityModel> getApprActivities(List<Long> docIds) {
		return documentRepository.findAll(docIds).stream().map(doc -> toActivityModel(doc, new AllianceApprActivityModel()))
				.collect(Collectors.toList());
	}

	/** The document's state and its line's steps. */
	public <T extends AllianceApprActivityModel> T toActivityModel(ApprDocument doc, T model) {
		model.setDocId(doc.getId());
		model.setDocNum(doc.getDocNum());
		model.setStatus(doc.getStatus());
		model.setActivities(activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream().map(documentService::toModel)
				.collect(Collectors.toList()));
		return model;
	}
}
