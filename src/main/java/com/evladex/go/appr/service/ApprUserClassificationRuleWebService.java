/*
 * Exposes one user's classification rules through ApprClassificationRuleService, passing the USER
 * folder type on every call. Reading, updating and deleting a rule go through own, which loads the
 * rule and requires its owner to be the session user from DocumentService. Listing instead
 * compares the requested user id with the session user. Creation clears the model's id before
 * saving, and the owner setting is always saved for the session user.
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
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * A user's classification rules, which file his completed documents in his folders; he alone
 * sees and changes them.
 */
@Service
@Transactional
public class ApprUserClassificationRuleWebService {

	/**
	 * Folder type passed in every rule-service call of this class.
	 */
	private static final ApprFolderDoc.FolderType USER = ApprFolderDoc.FolderType.USER;

	@Autowired private ApprClassificationRuleService ruleService;
	@Autowired private DocumentService documentService;

	public ApprClassificationRuleOwnerModel getUserRuleOwner(Long userId) {
		return ruleService.getOwner(USER, userId);
	}

	public ApprClassificationRuleOwnerModel saveUserRuleOwner(ApprClassificationRuleOwnerModel model) {
		// The owner is the session user, not anyone named by the model; only the model's use-rule
		// flag is taken from it.
		return ruleService.saveOwner(USER, documentService.sessionUserId(), model.isUseRule());
	}

	public ApprClassificationRuleModel createUserRule(Long userId, ApprClassificationRuleModel model) {
		// Clearing the id keeps any id sent by the client from reaching save.
		model.setId(null);
		return ruleService.save(USER, userId, model);
	}

	public ApprClassificationRuleModel updateUserRule(Long userId, ApprClassificationRuleModel model) {
		// Ownership is checked before save, so a rule of another user is refused before anything
		// is written.
		own(model.getId());
		return ruleService.save(USER, userId, model);
	}

	public ApprClassificationRuleModel getUserRule(Long ruleId) {
		return ruleService.toModel(own(ruleId));
	}

	public List<ApprClassificationRuleModel> getUserRulesByUserId(Long userId) {
		if (!userId.equals(documentService.sessionUserId())) {
			throw new UnauthorizedException("the rules of user " + userId + " are his own");
		}
		return ruleService.list(USER, userId);
	}

	public void deleteUserRules(List<Long> ruleIds) {
		// Every id is checked before any is deleted, so one rule of another user stops the call
		// before a single delete runs.
		ruleIds.forEach(id -> own(id));
		ruleIds.forEach(id -> ruleService.delete(id));
	}

	public List<ApprClassificationRuleModel> reorderRules(Long userId, List<Long> ruleIds) {
		return ruleService.reorder(USER, userId, ruleIds);
	}

	/**
	 * Loads the rule for USER and compares its owner id with the session user's id; the loaded
	 * rule is returned so callers need no second lookup.
	 */
	private ApprClassificationRule own(Long ruleId) {
		ApprClassificationRule rule = ruleService.get(USER, ruleId);
		if (!rule.getOwnerId().equals(documentService.sessionUserId())) {
			throw new UnauthorizedException("classification rule " + ruleId + " is not the user's");
		}
		return rule;
	}
}
