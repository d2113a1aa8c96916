/*
 * Rules are kept per owner, a user or a department told apart by FolderType, and are ordered by
 * seq; each owner also has a switch that turns its rules off. Rule edits require the target folder
 * to have the same type and owner as the rule. classify gathers the owners of a completed
 * document. For each owner whose switch is on, it files the document into the folder of the
 * lowest-seq rule that fits. save appends new rules after the highest seq, and reorder rewrites
 * seqs as 0, 1, 2 and so on.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprClassificationRule;
import com.evladex.go.appr.domain.ApprClassificationRuleOwner;
import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.ApprClassificationRuleModel;
import com.evladex.go.appr.domain.model.ApprClassificationRuleOwnerModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.ApprClassificationRuleOwnerRepository;
import com.evladex.go.appr.repository.ApprClassificationRuleRepository;
import com.evladex.go.appr.repository.ApprDocFolderRepository;
import com.evladex.go.appr.repository.ApprFolderDocRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.exception.InvalidReorderArgumentException;

/**
 * The classification rules of users and departments, and their work: when a document completes,
 * its drafter's and approvers' rules file it in their folders, and so do the rules of its
 * drafting and receiving departments.
 */
@Service
@Transactional
public class ApprClassificationRuleService {

	@Autowired private ApprClassificationRuleRepository ruleRepository;
	@Autowired private ApprClassificationRuleOwnerRepository ownerRepository;
	@Autowired private ApprDocFolderRepository folderRepository;
	@Autowired private ApprFolderDocRepository folderDocRepository;
	@Autowired private ApprActivityRepository activityRepository;
	@Autowired private ApprParticipantRepository participantRepository;

	public ApprClassificationRuleOwnerModel getOwner(ApprFolderDoc.FolderType type, Long ownerId) {
		ApprClassificationRuleOwner owner = ownerRepository.findByOwnerTypeAndOwnerId(type, ownerId);
		ApprClassificationRuleOwnerModel model = new ApprClassificationRuleOwnerModel();
		model.setOwnerType(type);
		model.setOwnerId(ownerId);
		// An owner with no stored record counts as using rules, so rules apply until someone turns
		// them off.
		model.setUseRule(owner == null || owner.isUseRule());
		return model;
	}

	public ApprClassificationRuleOwnerModel saveOwner(ApprFolderDoc.FolderType type, Long ownerId, boolean useRule) {
		ApprClassificationRuleOwner owner = ownerRepository.findByOwnerTypeAndOwnerId(type, ownerId);
		if (owner == null) {
			owner = new ApprClassificationRuleOwner();
			owner.setOwnerType(type);
			owner.setOwnerId(ownerId);
		}
		owner.setUseRule(useRule);
		// Reads the record back through getOwner so the answer has the same shape as a plain read.
		ownerRepository.save(owner);
		return getOwner(type, ownerId);
	}

	/** Saves the rule (new when it has no id) of the owner; its folder must be one of the owner's. */
	public ApprClassificationRuleModel save(ApprFolderDoc.FolderType type, Long ownerId, ApprClassificationRuleModel model) {
		// An existing rule is loaded through get, which fails when the id is unknown or belongs to
		// the other owner type.
		ApprClassificationRule rule = model.getId() == null ? new ApprClassificationRule() : get(type, model.getId());
		if (rule.getId() == null) {
			rule.setOwnerType(type);
			rule.setOwnerId(ownerId);
			// A new rule goes after the owner's highest seq. The first rule gets 0, because the
			// max of none is -1; with seqs 0, 1, 4 the next is 5.
			rule.setSeq(ruleRepository.findByOwnerTypeAndOwnerIdOrderBySeqAsc(type, ownerId).stream().mapToInt(ApprClassificationRule::getSeq).max().orElse(-1) + 1);
		}
		ApprDocFolder folder = model.getFolderId() == null ? null : folderRepository.findOne(model.getFolderId());
		// For an existing rule the folder is checked against the rule's stored owner, not the
		// ownerId argument, so an update cannot move a rule to another owner.
		if (folder == null || folder.getFolderType() != type || !folder.getOwnerId().equals(rule.getOwnerId())) {
			throw new BadRequestException("folder " + model.getFolderId() + " is not a folder of the rule's owner");
		}
		rule.setFolderId(folder.getId());
		rule.setFormId(model.getFormId());
		rule.setKeyword(model.getKeyword());
		return toModel(ruleRepository.save(rule));
	}

	public ApprClassificationRule get(ApprFolderDoc.FolderType type, Long ruleId) {
		ApprClassificationRule rule = ruleId == null ? null : ruleRepository.findOne(ruleId);
		// A rule of the other owner type is reported as not found, the same as a missing id.
		if (rule == null || rule.getOwnerType() != type) {
			throw new ApprNotFoundException("classification rule not found: " + ruleId);
		}
		return rule;
	}

	public void delete(Long ruleId) {
		// No owner check is made here; the department service checks each rule before calling
		// this.
		ruleRepository.delete(ruleId);
	}

	public List<ApprClassificationRuleModel> list(ApprFolderDoc.FolderType type, Long ownerId) {
		return ruleRepository.findByOwnerTypeAndOwnerIdOrderBySeqAsc(type, ownerId).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** Orders the owner's rules as the ids (all of them) say. */
	public List<ApprClassificationRuleModel> reorder(ApprFolderDoc.FolderType type, Long ownerId, List<Long> ids) {
		List<ApprClassificationRule> rules = ruleRepository.findByOwnerTypeAndOwnerIdOrderBySeqAsc(type, ownerId);
		// The ids must be exactly the owner's rules. Equal sizes together with equal sets rule out
		// duplicates, missing ids and extra ids.
		if (ids == null || ids.size() != rules.size() || !new HashSet<>(ids).equals(rules.stream().map(ApprClassificationRule::getId).collect(Collectors.toSet()))) {
			throw new InvalidReorderArgumentException("the ids are not the rules of " + type + " " + ownerId);
		}
		// Each rule's seq becomes its position in ids: with ids [9, 4, 7], rule 9 gets 0, rule 4
		// gets 1 and rule 7 gets 2.
		rules.forEach(rule -> rule.setSeq(ids.indexOf(rule.getId())));
		return list(type, ownerId);
	}

	public ApprClassificationRuleModel toModel(ApprClassificationRule rule) {
		ApprClassificationRuleModel model = new ApprClassificationRuleModel();
		// Copies the properties the rule and model share, then adds the folder name, which is null
		// when the folder no longer exists.
		BeanUtils.copyProperties(rule, model);
		ApprDocFolder folder = folderRepository.findOne(rule.getFolderId());
		model.setFolderName(folder == null ? null : folder.getName());
		return model;
	}

	/** Files the completed document by the first fitting rule of each of its users and departments. */
	public void classify(ApprDocument doc) {
		// Insertion-ordered sets keep the drafter first and drop repeats. A user who both drafts
		// and approves, or who appears on several steps, is handled once.
		Set<Long> userIds = new LinkedHashSet<>();
		userIds.add(doc.getDrafterId());
		activityRepository.findByDocumentIdOrderBySeqAsc(doc.getId()).stream().map(ApprActivity::getUserId).forEach(userIds::add);
		Set<Long> deptIds = new LinkedHashSet<>();
		if (doc.getDrafterDeptId() != null) {
			deptIds.add(doc.getDrafterDeptId());
		}
		// Only receiver participants that have a department add one; other participant types add
		// nothing.
		participantRepository.findByDocumentIdOrderByIdAsc(doc.getId()).stream().filter(p -> p.getType() == ApprParticipant.Type.RECEIVER
				&& p.getDeptId() != null).forEach(p -> deptIds.add(p.getDeptId()));
		// Users are handled before departments; each owner is processed on its own and adds at
		// most one link.
		userIds.forEach(id -> classify(doc, ApprFolderDoc.FolderType.USER, id));
		deptIds.forEach(id -> classify(doc, ApprFolderDoc.FolderType.DEPT, id));
	}

	private void classify(ApprDocument doc, ApprFolderDoc.FolderType type, Long ownerId) {
		// Owners who turned their rules off are skipped entirely.
		if (!getOwner(type, ownerId).isUseRule()) {
			return;
		}
		List<ApprClassificationRule> fitting = new ArrayList<>();
		for (ApprClassificationRule rule : ruleRepository.findByOwnerTypeAndOwnerIdOrderBySeqAsc(type, ownerId)) {
			// A rule fits when its form is empty or equals the document's form, and its keyword is
			// empty or found in the title. The title match is case-sensitive, and a null title
			// fits only rules without a keyword.
			if ((rule.getFormId() == null || rule.getFormId().equals(doc.getFormId())) && (rule.getKeyword() == null || rule.getKeyword().isEmpty()
					|| (doc.getTitle() != null && doc.getTitle().contains(rule.getKeyword())))) {
				fitting.add(rule);
			}
		}
		// Only the lowest-seq fitting rule is used. Example: seq 0 needs form 5 and keyword
		// "trip", and seq 1 has neither. A form-5 document titled "budget" fails seq 0 on the
		// keyword and goes to seq 1's folder. No link is added when the document is already in
		// that folder.
		if (!fitting.isEmpty() && folderDocRepository.findByFolderTypeAndFolderId(type, fitting.get(0).getFolderId()).stream()
				.noneMatch(f -> f.getDocumentId().equals(doc.getId()))) {
			ApprFolderDoc link = new ApprFolderDoc();
			link.setFolderType(type);
			link.setFolderId(fitting.get(0).getFolderId());
			link.setDocumentId(doc.getId());
			folderDocRepository.save(link);
		}
	}
}
