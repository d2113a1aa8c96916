/*
 * Serves the Open API v2 document calls by handing them to the web, domain and integration
 * document services. A single document read is copied into the v2 model, and a batch of activity
 * views is limited to the documents the user may read. Draft creation parses the form's HTML
 * template and fills its title and content areas. It then hands the result to the integration
 * service, marks the new document temp-saved with a history entry, and only after that attaches
 * the uploaded files under the new id.
 */
package com.evladex.go.appr.openapi2.service;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.openapi2.model.DocActivityOpenApiModel;
import com.evladex.go.appr.openapi2.model.DocumentDraftV1Model;
import com.evladex.go.appr.openapi2.model.DocumentV1Model;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.appr.service.AllianceApprIntegrationService;
import com.evladex.go.appr.service.DocumentService;
import com.evladex.go.appr.service.DocumentWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;

/**
 * Documents through Open API v2: read one (the read is kept), the states and lines of those the
 * user may read, and a new one made from a form in temp-save state.
 */
@Service
@Transactional
public class ApprDocumentOpenApiService {

	@Autowired private DocumentWebService documentWebService;
	@Autowired private DocumentService documentService;
	@Autowired private AllianceApprIntegrationService integrationService;
	@Autowired private ApprDocumentRepository documentRepository;
	@Autowired private FormRepository formRepository;
	@Autowired private AttachFileHelper attachFileHelper;

	public DocumentV1Model getDocument(HttpServletRequest request, Long userId, Long docId) {
		DocumentV1Model model = new DocumentV1Model();
		// The read goes through the web service, and its result is copied property by property
		// into the v2 subclass, so callers get the same fields under the Open API type.
		BeanUtils.copyProperties(documentWebService.readDocument(docId, userId), model);
		return model;
	}

	public List<DocActivityOpenApiModel> getDocumentActivities(Long userId, String docIds) {
		List<Long> ids;
		try {
			// Blank pieces are dropped, so " 3, ,5" yields [3, 5]; a piece that is not a number,
			// such as the x in "3,x", or one beyond the long range throws NumberFormatException.
			ids = Arrays.stream(docIds.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Long::valueOf).collect(Collectors.toList());
		} catch (NumberFormatException e) {
			throw new BadRequestException("docIds must be ids separated by commas: " + docIds);
		}
		// Documents the user may not read are left out rather than rejected, so the result can be
		// shorter than the id list.
		return documentRepository.findAll(ids).stream().filter(doc -> documentService.canRead(userId, doc))
				.map(doc -> integrationService.toActivityModel(doc, new DocActivityOpenApiModel())).collect(Collectors.toList());
	}

	/** A document of the form, temp-saved, its title and body put into the form's title and content areas, with the files. */
	public Long createDocument(Long userId, DocumentDraftV1Model model) {
		// A missing formId is treated like an unknown one, so both end in the not-found error.
		Form form = model.getFormId() == null ? null : formRepository.findOne(model.getFormId());
		if (form == null) {
			throw new NotFoundException("form not found: " + model.getFormId());
		}
		// A form without a template is parsed as an empty body; neither area is then found, and
		// the title and content are not placed in the body.
		Document body = Jsoup.parseBodyFragment(form.getContent() == null ? "" : form.getContent());
		if (model.getTitle() != null) {
			// text() escapes its value, so a title such as "A < B" appears literally, while the
			// content below is inserted as markup.
			body.select("div[data-id=appTitle]").forEach(e -> e.text(model.getTitle()));
		}
		if (model.getContent() != null) {
			body.select("div[data-id=appContent]").html(model.getContent());
		}
		// The model's title is also passed on its own, so it is stored even when the template has
		// no title area.
		Long docId = integrationService.createDocument(userId, form, model.getTitle(), body.body().html());
		ApprDocument doc = documentService.get(docId);
		// Status, log and touch run on the new document before any file is saved, because each
		// attachment is owned by the document id.
		doc.setStatus(ApprDocument.Status.TEMPSAVE);
		documentService.log(doc, userId, "TEMPSAVE", null, true);
		documentService.touch(doc);
		try {
			for (MultipartFile file : model.getFiles()) {
				// Files are stored in list order against the new id, so a failure on the third
				// file comes after the first two were handed to the helper.
				attachFileHelper.saveAttachFile(file, DocumentService.ATTACH_OWNER, docId, userId);
			}
		} catch (IOException e) {
			throw new BadRequestException("a file could not be saved: " + e.getMessage());
		}
		return docId;
	}
}
