/*
 * Builds a user's approval side menu: his departments by name and four counts. The counts cover
 * turns to act, turns coming, waiting receptions for his departments and his temp-saved drafts.
 * The activity counts use the ids documentService.actingFor gives for the user rather than his id
 * alone.
 */
package com.evladex.go.appr.service;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.ApprSideMenuModel;
import com.evladex.go.appr.domain.model.DeptDocFolderMenuModel;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprDocumentRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;

/**
 * The approval menu of a user: his departments, and what waits for him (documents in his turn,
 * coming to him, to receive, temp-saved).
 */
@Service
@Transactional(readOnly = true)
public class ApprSideWebService {

	@Autowired private DocumentService documentService;
	@Autowired private ApprActivityRepository activityRepository;
	@Autowired private ApprParticipantRepository participantRepository;
	@Autowired private ApprDocumentRepository documentRepository;

	public List<DeptDocFolderMenuModel> getUserDept(Long userId) {
		// One name lookup is made per id that deptIds returns, keeping its order.
		return documentService.deptIds(userId).stream().map(deptId -> {
			DeptDocFolderMenuModel model = new DeptDocFolderMenuModel();
			model.setDeptId(deptId);
			model.setDeptName(documentService.deptName(deptId));
			return model;
		}).collect(Collectors.toList());
	}

	public ApprSideMenuModel getApprSide(Long userId) {
		List<Long> actingFor = documentService.actingFor(userId);
		ApprSideMenuModel model = new ApprSideMenuModel();
		// Activities waiting or on hold count as to do and ready ones as upcoming; both are
		// counted over the same acting-for ids.
		model.setTodoCount(activityRepository.countInProgress(actingFor, EnumSet.of(ApprActivity.Status.WAIT, ApprActivity.Status.HOLD)));
		model.setUpcomingCount(activityRepository.countInProgress(actingFor, EnumSet.of(ApprActivity.Status.READY)));
		List<Long> deptIds = documentService.deptIds(userId);
		// With no departments the count is 0 and the query is not run.
		model.setReceptionCount(deptIds.isEmpty() ? 0
				: participantRepository.countByTypeAndStatusAndDeptIdIn(ApprParticipant.Type.RECEIVER, ApprParticipant.Status.WAITING, deptIds));
		model.setTempSaveCount(documentRepository.countByDrafterIdAndStatus(userId, ApprDocument.Status.TEMPSAVE));
		// getUserDept asks deptIds again, so the departments are read twice per menu.
		model.setDepts(getUserDept(userId));
		return model;
	}
}
