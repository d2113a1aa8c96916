/*
 * Wraps ApprClassificationRuleService for the DEPT owner type. Before each read or change it calls
 * folderService.checkDept with the acting user and the department. Where a rule id is given, the
 * department checked is the one stored on the rule, not one sent by the caller.
 */
package com.evladex.go.appr.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprClassificationRule;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.model.ApprClassificationRuleModel;
import com.evladex.go.appr.domain.model.ApprClassificationRuleOwnerModel;

/**
 * A department's classification rules, which file the documents it drafts and receives in its
 * folders; its members and managers see and change them.
 */
@Service
@Transactional
public class ApprDeptClassificationRuleWebService {

	private static final ApprFolderDoc.FolderType DEPT = ApprFolderDoc.FolderType.DEPT;

	@Autowired private ApprClassificationRuleService ruleService;
	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;

	public ApprClassificationRuleOwnerModel getDeptRuleOwner(Long deptId) {
		// The session user, not a passed id, is checked against the department.
		folderService.checkDept(documentService.sessionUserId(), deptId);
		return ruleService.getOwner(DEPT, deptId);
	}

	public ApprClassificationRuleOwnerModel saveDeptRuleOwner(ApprClassificationRuleOwnerModel model) {
		folderService.checkDept(documentService.sessionUserId(), model.getOwnerId());
		return ruleService.saveOwner(DEPT, model.getOwnerId(), model.isUseRule());
	}

	public ApprClassificationRuleModel createDeptRule(Long userId, Long deptId, ApprClassificationRuleModel model) {
		folderService.checkDept(userId, deptId);
		// Clearing the id makes save create a new rule even when the model carried an existing id.
		model.setId(null);
		return ruleService.save(DEPT, deptId, model);
	}

	public ApprClassificationRuleModel updateDeptRule(Long userId, ApprClassificationRuleModel model) {
		// get fails for unknown ids and for user rules before any department check runs.
		ApprClassificationRule rule = ruleService.get(DEPT, model.getId());
		// The check uses the rule's stored department, so the model cannot point the update at
		// another department.
		folderService.checkDept(userId, rule.getOwnerId());
		return ruleService.save(DEPT, rule.getOwnerId(), model);
	}

	public ApprClassificationRuleModel getDeptRule(Long ruleId) {
		return ruleService.toModel(ofDept(ruleId));
	}

	public List<ApprClassificationRuleModel> getDeptRulesByDeptId(Long deptId) {
		folderService.checkDept(documentService.sessionUserId(), deptId);
		return ruleService.list(DEPT, deptId);
	}

	public void deleteDeptRules(List<Long> ruleIds) {
		// Every rule is checked in a first pass, so nothing is deleted unless each id is a
		// department rule that passes the department check.
		ruleIds.forEach(id -> ofDept(id));
		ruleIds.forEach(id -> ruleService.delete(id));
	}

	public List<ApprClassificationRuleModel> reorderRules(Long deptId, List<Long> ruleIds) {
		folderService.checkDept(documentService.sessionUserId(), deptId);
		return ruleService.reorder(DEPT, deptId, ruleIds);
	}

	private ApprClassificationRule ofDept(Long ruleId) {
		// Fails for unknown ids or user rules, then checks the session user against the rule's own
		// department.
		ApprClassificationRule rule = ruleService.get(DEPT, ruleId);
		folderService.checkDept(documentService.sessionUserId(), rule.getOwnerId());
		return rule;
	}
}
