/*
 * A WAITING version becomes COMPLETE or REJECTED here. Each decision is recorded as a DocsProcess
 * row with its actor and reason, and the document is then reindexed so search follows the newly
 * registered version. getDocsProcess reads the latest such row back after DocsWebService's read
 * check.
 */
package com.evladex.go.docs.service;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.docs.domain.Docs;
import com.evladex.go.docs.domain.DocsProcess;
import com.evladex.go.docs.domain.model.DocsProcessModel;
import com.evladex.go.docs.repository.DocsProcessRepository;
import com.evladex.go.docs.repository.DocsRepository;

/**
 * The approval of documents that wait for it: an approver of their folder registers them or
 * rejects them with a reason, which their writer then reads.
 */
@Service
@Transactional
public class DocsProcessWebService {

	@Autowired private DocsRepository docsRepository;
	@Autowired private DocsProcessRepository docsProcessRepository;
	@Autowired private CompanyDocsFolderService folderService;
	@Autowired private DocsWebService docsWebService;
	@Autowired private DocsIndexImportService docsIndexImportService;

	public void approvedDocs(Long actorId, Long docsId) {
		decide(actorId, docsId, DocsProcess.ProcessStatus.APPROVED, null);
	}

	public void approvedDocs(Long actorId, List<Long> docsIds) {
		// Stops at the first id that fails; decisions on the ids before it are already made in the
		// same transaction.
		docsIds.forEach(docsId -> approvedDocs(actorId, docsId));
	}

	public void rejectedDocs(Long actorId, Long docsId, String reason) {
		decide(actorId, docsId, DocsProcess.ProcessStatus.REJECTED, reason);
	}

	/** The latest decision of the status on a version the user reads. */
	@Transactional(readOnly = true)
	public DocsProcessModel getDocsProcess(Long actorId, Long docsId, DocsProcess.ProcessStatus status) {
		// The version must be readable by the user; of several decisions with that status, the one
		// with the highest id is returned.
		DocsProcess process = docsProcessRepository.findFirstByDocsIdAndStatusOrderByIdDesc(docsWebService.getReadable(actorId, docsId).getId(), status);
		if (process == null) {
			throw new NotFoundException("no " + status + " decision on document " + docsId);
		}
		DocsProcessModel model = new DocsProcessModel();
		model.setDocsId(docsId);
		model.setStatus(process.getStatus().name());
		model.setReason(process.getReason());
		model.setActor(docsWebService.toUserModel(process.getActorId()));
		model.setCreatedAt(process.getCreatedAt());
		return model;
	}

	private void decide(Long actorId, Long docsId, DocsProcess.ProcessStatus status, String reason) {
		Docs docs = docsId == null ? null : docsRepository.findOne(docsId);
		if (docs == null) {
			throw new NotFoundException("document not found: " + docsId);
		}
		// The checks run in order (the version exists, the actor approves its folder, it is still
		// waiting), so a non-approver gets UnauthorizedException even for a version already
		// decided.
		if (!folderService.getFolder(docs.getFolderId()).getApproverIds().contains(actorId)) {
			throw new UnauthorizedException("not an approver of the document's folder: " + docsId);
		}
		if (docs.getStatus() != Docs.Status.WAITING) {
			throw new BadRequestException("the document does not wait for approval: " + docsId);
		}
		Date now = new Date();
		boolean approved = status == DocsProcess.ProcessStatus.APPROVED;
		docs.setStatus(approved ? Docs.Status.COMPLETE : Docs.Status.REJECTED);
		// Approval stamps the completion date; rejection clears it.
		docs.setCompleteDate(approved ? now : null);
		docs.setUpdatedAt(now);
		DocsProcess process = new DocsProcess();
		process.setDocsId(docsId);
		process.setStatus(status);
		process.setActorId(actorId);
		// The reason is null for approvals.
		process.setReason(reason);
		docsProcessRepository.save(process);
		// The index holds the last COMPLETE version, so an approval can change what search shows,
		// while a rejection leaves it as it was.
		docsIndexImportService.indexDocs(docs.getDocsInfoId());
	}
}
