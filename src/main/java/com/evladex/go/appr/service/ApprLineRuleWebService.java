/*
 * Keeps each company's approval line rules as a list ordered by sortOrder. Each rule stores its
 * form ids as one comma-joined string and its activity groups as JSON, and toModel and
 * getApprLineRule turn both back into lists. Every lookup by id goes through rule(), which ties it
 * to the session company. Create and update both pass through set(), which checks the line length
 * before writing and answers by re-reading the saved rule.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprLineRule;
import com.evladex.go.appr.domain.model.ApprActivityGroupModel;
import com.evladex.go.appr.domain.model.ApprLineRuleListModel;
import com.evladex.go.appr.domain.model.ApprLineRuleModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.repository.ApprLineRuleRepository;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.session.SessionContext;

/**
 * The company's approval line rules, in order: a document made from a form a rule names starts
 * with the rule's line (see DocumentWebService.createDocumentByForm).
 */
@Service
@Transactional
public class ApprLineRuleWebService {

	@Autowired private ApprLineRuleRepository ruleRepository;
	@Autowired private DocumentService documentService;
	@Autowired private SessionContext sessionContext;

	/**
	 * List models carry the copied fields and the form ids but not the activity groups, which only
	 * getApprLineRule decodes.
	 */
	public List<ApprLineRuleListModel> getApprLineRuleList(Long companyId) {
		return ruleRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream().map(rule -> toModel(rule, new ApprLineRuleListModel()))
				.collect(Collectors.toList());
	}

	public ApprLineRuleModel getApprLineRule(Long ruleId) {
		ApprLineRule rule = rule(ruleId);
		ApprLineRuleModel model = toModel(rule, new ApprLineRuleModel());
		model.setActivityGroups(DocumentService.fromJson(rule.getActivityGroups(), ApprActivityGroupModel.class));
		return model;
	}

	public ApprLineRuleModel createApprLineRule(Long companyId, ApprLineRuleModel model) {
		ApprLineRule rule = new ApprLineRule();
		rule.setCompanyId(companyId);
		List<ApprLineRule> rules = ruleRepository.findByCompanyIdOrderBySortOrderAsc(companyId);
		// A new rule goes after the last one: with sort orders 0, 1 and 4 it gets 5, and the first
		// rule of a company gets 0.
		rule.setSortOrder(rules.isEmpty() ? 0 : rules.get(rules.size() - 1).getSortOrder() + 1);
		return set(rule, model);
	}

	public ApprLineRuleModel updateApprLineRule(ApprLineRuleModel model) {
		return set(rule(model.getId()), model);
	}

	private ApprLineRuleModel set(ApprLineRule rule, ApprLineRuleModel model) {
		// The check runs before any field is set, so a line that is too long leaves the rule as it
		// was.
		documentService.checkLineLength(rule.getCompanyId(), DocumentService.flatten(model.getActivityGroups()).size());
		rule.setName(model.getName());
		// Form ids 3 and 7 are stored as "3,7"; an empty list gives an empty string, which toModel
		// reads back as no ids.
		rule.setFormIds(model.getFormIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
		rule.setActivityGroups(DocumentService.toJson(model.getActivityGroups()));
		return getApprLineRule(ruleRepository.save(rule).getId());
	}

	/** Orders the company's rules as the ids (all of them) say. */
	public List<ApprLineRuleListModel> updateRuleSortOrder(Long companyId, List<Long> ids) {
		List<ApprLineRule> rules = ruleRepository.findByCompanyIdOrderBySortOrderAsc(companyId);
		// Comparing the sets as well as the sizes rejects missing, foreign and repeated ids: with
		// rules 4 and 9, the list [4, 4] has the right size but its set {4} differs.
		if (ids == null || ids.size() != rules.size() || !new HashSet<>(ids).equals(rules.stream().map(ApprLineRule::getId).collect(Collectors.toSet()))) {
			throw new InvalidReorderArgumentException("the ids are not the rules of company " + companyId);
		}
		// Each rule takes its index in the list, so [9, 4] gives rule 9 order 0 and rule 4 order
		// 1; the rules are managed entities, so no save is called.
		rules.forEach(rule -> rule.setSortOrder(ids.indexOf(rule.getId())));
		return getApprLineRuleList(companyId);
	}

	public void removeApprLineRules(List<Long> ids) {
		ids.forEach(id -> ruleRepository.delete(rule(id)));
	}

	/** A rule of the session company. */
	private ApprLineRule rule(Long ruleId) {
		ApprLineRule rule = ruleId == null ? null : ruleRepository.findOne(ruleId);
		// A rule of another company fails the same way as a missing one.
		if (rule == null || !rule.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new ApprNotFoundException("approval line rule not found: " + ruleId);
		}
		return rule;
	}

	private static <T extends ApprLineRuleListModel> T toModel(ApprLineRule rule, T model) {
		BeanUtils.copyProperties(rule, model);
		model.setFormIds(rule.getFormIds() == null || rule.getFormIds().isEmpty() ? new ArrayList<>()
				: Arrays.stream(rule.getFormIds().split(",")).map(Long::valueOf).collect(Collectors.toList()));
		return model;
	}
}
