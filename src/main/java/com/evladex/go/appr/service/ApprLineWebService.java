/*
 * Stores each user's saved approval lines, with titles unique per owner and activity groups kept
 * as JSON that toModel decodes. Reads, changes and deletes by id go through own(), which admits
 * only the session user's lines, while create takes the owner from its argument. Create and modify
 * both end in set(), which checks the line length for the owner's company before saving.
 */
package com.evladex.go.appr.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprLine;
import com.evladex.go.appr.domain.model.ApprActivityGroupModel;
import com.evladex.go.appr.domain.model.ApprLineModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.exception.DuplicatedApprLineTitleException;
import com.evladex.go.appr.repository.ApprLineRepository;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.session.SessionContext;

/**
 * The approval lines a user saved, each under its own title.
 */
@Service
@Transactional
public class ApprLineWebService {

	@Autowired private ApprLineRepository apprLineRepository;
	@Autowired private DocumentService documentService;
	@Autowired private SessionContext sessionContext;

	public PageModel<ApprLineModel> getUserApprLinePage(Long userId, Pageable pageable) {
		return OrgReader.toPageModel(apprLineRepository.findByOwnerId(userId, pageable), lines -> lines.stream().map(this::toModel)
				.collect(Collectors.toList()));
	}

	public ApprLineModel getUserApprLine(Long apprLineId) {
		return toModel(own(apprLineId));
	}

	public ApprLineModel createUserApprLine(Long userId, String title, List<ApprActivityGroupModel> groups, boolean useParallelAgreement) {
		// Titles are unique per owner, so a second line with an existing title fails before
		// anything is made.
		if (apprLineRepository.findByOwnerIdAndTitle(userId, title) != null) {
			throw new DuplicatedApprLineTitleException("user " + userId + " has a line titled " + title);
		}
		ApprLine line = new ApprLine();
		line.setOwnerId(userId);
		line.setUseParallelAgreement(useParallelAgreement);
		return set(line, title, groups);
	}

	public ApprLineModel modifyUserApprLine(Long apprLineId, String title, List<ApprActivityGroupModel> groups, boolean useParallelAgreement) {
		ApprLine line = own(apprLineId);
		ApprLine sameTitle = apprLineRepository.findByOwnerIdAndTitle(line.getOwnerId(), title);
		// The compare is by identity: when the title is the line's own, the lookup returns the
		// same managed entity, so keeping the current title passes and only another line's title
		// fails.
		if (sameTitle != null && sameTitle != line) {
			throw new DuplicatedApprLineTitleException("user " + line.getOwnerId() + " has a line titled " + title);
		}
		line.setUseParallelAgreement(useParallelAgreement);
		return set(line, title, groups);
	}

	public void deleteUserApprLine(Long apprLineId) {
		apprLineRepository.delete(own(apprLineId));
	}

	private ApprLineModel set(ApprLine line, String title, List<ApprActivityGroupModel> groups) {
		// The length is the count of activities across all groups after flatten, checked by
		// checkLineLength for the owner's company.
		documentService.checkLineLength(documentService.user(line.getOwnerId()).getCompanyId(), DocumentService.flatten(groups).size());
		line.setTitle(title);
		line.setActivityGroups(DocumentService.toJson(groups));
		return toModel(apprLineRepository.save(line));
	}

	/** A line of the session user. */
	private ApprLine own(Long apprLineId) {
		ApprLine line = apprLineRepository.findOne(apprLineId);
		// A missing line and another user's line fail with different exceptions, and the not-found
		// check comes first.
		if (line == null) {
			throw new ApprNotFoundException("approval line not found: " + apprLineId);
		}
		if (!line.getOwnerId().equals(sessionContext.getSessionUserId())) {
			throw new UnauthorizedException("approval line " + apprLineId + " is not the user's");
		}
		return line;
	}

	private ApprLineModel toModel(ApprLine line) {
		ApprLineModel model = new ApprLineModel();
		BeanUtils.copyProperties(line, model);
		model.setActivityGroups(DocumentService.fromJson(line.getActivityGroups(), ApprActivityGroupModel.class));
		return model;
	}
}
