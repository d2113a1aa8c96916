/*
 * Maps the Open API v2 list calls onto DocListWebService. Most delegate to its named list methods
 * with every extra filter passed as null. The drafted, approved, viewer and folder lists instead
 * pick their documents and states here and page the result through the same service. Every page is
 * converted by v1, which copies each entry into the v2 subclass and keeps the original page info.
 */
package com.evladex.go.appr.openapi2.service;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.openapi2.model.DocListV1Model;
import com.evladex.go.appr.service.DocListWebService;
import com.evladex.go.appr.service.DocumentService;
import com.evladex.go.core.domain.model.PageModel;

/**
 * The user's document lists through Open API v2, as the web lists make them, by the state or kind
 * the path names.
 */
@Service
@Transactional(readOnly = true)
public class DocListOpenApiService {

	@Autowired private DocListWebService listService;
	@Autowired private DocumentService documentService;

	public PageModel<DocListV1Model> getTodoList(Long userId, String status, Pageable pageable) {
		// The five nulls leave the web list's extra filters unset, so only the user, the status
		// and the paging narrow the result.
		return v1(listService.getTodoList(userId, status, null, null, null, null, null, pageable));
	}

	public PageModel<DocListV1Model> getTodoReceivedList(Long userId, String status, Pageable pageable) {
		return v1(listService.getTodoReceivedList(userId, status, null, null, pageable));
	}

	public PageModel<DocListV1Model> getTodoViewerList(Long userId, String docReadType, Pageable pageable) {
		return v1(listService.getTodoViewerList(userId, docReadType, null, null, null, null, null, pageable));
	}

	public PageModel<DocListV1Model> getUpcomingList(Long userId, Pageable pageable) {
		return v1(listService.getUpcomingList(userId, null, null, null, null, null, pageable));
	}

	/** The user's drafted documents: all, inprogress, complete or return. */
	public PageModel<DocListV1Model> getDraftedList(Long userId, String status, Pageable pageable) {
		// The status string becomes a set through states, so "all" or null selects every state in
		// DRAFTED and any other value selects one state.
		return v1(listService.page(listService.drafted(userId, states(status)), null, null, null, null, pageable));
	}

	public PageModel<DocListV1Model> getTempSaveDraftedList(Long userId, Pageable pageable) {
		return v1(listService.getTempSaveDraftedList(userId, null, null, pageable));
	}

	public PageModel<DocListV1Model> getApprovedList(Long userId, String status, Pageable pageable) {
		return v1(listService.page(listService.approved(userId, states(status)), null, null, null, null, pageable));
	}

	/** The documents the user reads: all, reference, reading (or complete: all complete ones). */
	public PageModel<DocListV1Model> getViewerList(Long userId, String docReadType, Pageable pageable) {
		String kind = docReadType == null ? "all" : docReadType.toLowerCase();
		// Only "reference" and "reading" narrow the participant type; "complete", "all", null and
		// any unknown value keep both READER and REFERENCE, and case is ignored because of
		// toLowerCase.
		EnumSet<ApprParticipant.Type> types = "reference".equals(kind) ? EnumSet.of(ApprParticipant.Type.REFERENCE)
				: "reading".equals(kind) ? EnumSet.of(ApprParticipant.Type.READER)
						: EnumSet.of(ApprParticipant.Type.READER, ApprParticipant.Type.REFERENCE);
		// Statuses narrow to COMPLETE for "complete" and "reading"; every other kind uses the
		// DRAFTED set, so "reference" covers documents in all those states.
		return v1(listService.page(listService.viewed(userId, types, "complete".equals(kind) || "reading".equals(kind)
				? EnumSet.of(ApprDocument.Status.COMPLETE) : DocListWebService.DRAFTED, false), null, null, null, null, pageable));
	}

	public PageModel<DocListV1Model> getUserReceivedList(Long userId, String status, Pageable pageable) {
		return v1(listService.getUserReceivedList(userId, status, null, null, pageable));
	}

	public PageModel<DocListV1Model> getUserSendDocList(Long userId, String status, Pageable pageable) {
		return v1(listService.getUserSendDocList(userId, status, null, null, null, null, null, pageable));
	}

	public PageModel<DocListV1Model> getUserOfficialList(Long userId, Pageable pageable) {
		// The official list is the user's sent-document list with the status fixed at "all".
		return v1(listService.getUserSendDocList(userId, "all", null, null, null, null, null, pageable));
	}

	/** The documents in the user folder (those of them the user may read). */
	public PageModel<DocListV1Model> getUserFolderDocList(Long userId, Long folderId, Pageable pageable) {
		// The JPQL fragment selects the documents filed in the given USER folder, with folderId
		// bound to ?1; read permission is then checked for each document in memory.
		List<ApprDocument> docs = listService.docs("d.id in (select f.documentId from ApprFolderDoc f where f.folderType = 'USER' and f.folderId = ?1)",
				folderId).stream().filter(doc -> documentService.canRead(userId, doc)).collect(Collectors.toList());
		// The read filter runs before the list reaches page, so documents the user may not read
		// never appear on a page.
		return v1(listService.page(listService.models(docs), null, null, null, null, pageable));
	}

	private static Set<ApprDocument.Status> states(String status) {
		// Null and "all" in any case give the DRAFTED set; any other value is handed to parse and
		// wrapped in a one-element set.
		return status == null || "all".equalsIgnoreCase(status) ? DocListWebService.DRAFTED
				: EnumSet.of(DocListWebService.parse(ApprDocument.Status.class, status));
	}

	private static PageModel<DocListV1Model> v1(PageModel<DocListModel> page) {
		return new PageModel<>(page.getContent().stream().map(m -> {
			DocListV1Model model = new DocListV1Model();
			// The target is a subclass of DocListModel, so it has every property of the source,
			// and copyProperties fills them by name.
			BeanUtils.copyProperties(m, model);
			return model;
		}).collect(Collectors.toList()), page.getPageInfo());
	}
}
