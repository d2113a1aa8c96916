/*
 * Stores a user's named receiver groups, each a list of department items kept on the entity as a
 * JSON string. createDocSubscriberGroup checks each item's department against the company, fills
 * its name and company, then serializes the list; toModel parses it back. Reading or deleting a
 * single group goes through own, which requires the session user to own it. The page listing is
 * keyed by the userId passed in.
 */
package com.evladex.go.appr.service;

import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.DocSubscriberGroup;
import com.evladex.go.appr.domain.model.DocSubscriberGroupModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.exception.DuplicatedDocSubcriberGroupTitleException;
import com.evladex.go.appr.repository.DocSubscriberGroupRepository;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.service.OrgReader;

/**
 * The receiver groups a user saved, each under its own title; a document takes a group's
 * departments as its receivers.
 */
@Service
@Transactional
public class DocSubscriberGroupWebService {

	@Autowired private DocSubscriberGroupRepository repository;
	@Autowired private DocumentService documentService;
	@Autowired private DepartmentRepository departmentRepository;

	public PageModel<DocSubscriberGroupModel> getDocSubscriberGroupPage(Long userId, Pageable pageable) {
		// Groups come from the repository already filtered by owner and paged; each is converted
		// with toModel.
		return OrgReader.toPageModel(repository.findByOwnerId(userId, pageable), groups -> groups.stream().map(this::toModel)
				.collect(Collectors.toList()));
	}

	public DocSubscriberGroupModel getDocSubscriberGroup(Long groupId) {
		return toModel(own(groupId));
	}

	/** Saves the group; each item's department must be of the company, and its name is the department's. */
	public DocSubscriberGroupModel createDocSubscriberGroup(Long companyId, Long userId, String title, DocSubscriberGroupModel model) {
		// Titles are unique per owner only; two users may use the same title.
		if (repository.findByOwnerIdAndTitle(userId, title) != null) {
			throw new DuplicatedDocSubcriberGroupTitleException("user " + userId + " has a receiver group titled " + title);
		}
		for (DocSubscriberGroupModel.Item item : model.getItems()) {
			// An item without a department keeps its name as sent and gets only the company set.
			if (item.getDeptId() != null) {
				Department dept = departmentRepository.findOne(item.getDeptId());
				// A department of another company is reported as not found, the same as a missing
				// one.
				if (dept == null || !dept.getCompanyId().equals(companyId)) {
					throw new ApprNotFoundException("department not found: " + item.getDeptId());
				}
				// The stored name comes from the department, replacing whatever name the client
				// sent.
				item.setDeptName(dept.getName());
			}
			item.setCompanyId(companyId);
		}
		DocSubscriberGroup group = new DocSubscriberGroup();
		group.setCompanyId(companyId);
		group.setOwnerId(userId);
		group.setTitle(title);
		group.setSeq(model.getSeq());
		// Items are stored serialized; toModel reverses this with fromJson.
		group.setItems(DocumentService.toJson(model.getItems()));
		return toModel(repository.save(group));
	}

	public void deleteDocSubscriberGroup(Long groupId) {
		// own throws before delete for a missing group or another user's group.
		repository.delete(own(groupId));
	}

	/** A group of the session user. */
	private DocSubscriberGroup own(Long groupId) {
		DocSubscriberGroup group = repository.findOne(groupId);
		if (group == null) {
			throw new ApprNotFoundException("receiver group not found: " + groupId);
		}
		// Ownership is checked against the session user, not against any id a caller passes.
		if (!group.getOwnerId().equals(documentService.sessionUserId())) {
			throw new UnauthorizedException("receiver group " + groupId + " is not the user's");
		}
		return group;
	}

	private DocSubscriberGroupModel toModel(DocSubscriberGroup group) {
		DocSubscriberGroupModel model = new DocSubscriberGroupModel();
		// items is excluded because the entity holds a JSON string while the model holds a list; a
		// null string becomes an empty list.
		BeanUtils.copyProperties(group, model, "items");
		model.setItems(DocumentService.fromJson(group.getItems(), DocSubscriberGroupModel.Item.class));
		return model;
	}
}
