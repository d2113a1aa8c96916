/*
 * Manages a company's issue types together with their statuses and transitions. Most calls are
 * tied to the session company. The exceptions are create(Long, ...) and getIssueType(Long, Long),
 * which take the company from the caller; TaskFolderWebService uses the latter to check a folder's
 * types. Both create and save go through apply, which rewrites statuses by name and then rebuilds
 * all transitions, because transitions point at status ids. toPolicyModel reads a type back with
 * its statuses in sortOrder and its transitions in id order.
 */
package com.evladex.go.task.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.domain.TaskIssueType;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.domain.TaskTransition;
import com.evladex.go.task.model.TaskActionModel;
import com.evladex.go.task.model.TaskIssueTypeModel;
import com.evladex.go.task.model.TaskIssueTypePolicyModel;
import com.evladex.go.task.model.TaskIssueTypePolicySimpleModel;
import com.evladex.go.task.model.TaskStatusModel;
import com.evladex.go.task.repository.TaskFolderRepository;
import com.evladex.go.task.repository.TaskIssueTypeRepository;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;
import com.evladex.go.task.repository.TaskTransitionRepository;

/**
 * The issue types of the session user's company and their workflows. A type's statuses have
 * distinct names (a saved type keeps those of the same name); a transition leads between two of
 * them; a status that tasks are in stays, and a type that folders take is not deleted.
 */
@Service
@Transactional
public class TaskIssueTypeWebService {

	@Autowired private TaskIssueTypeRepository taskIssueTypeRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private TaskTransitionRepository taskTransitionRepository;
	@Autowired private TaskFolderRepository taskFolderRepository;
	@Autowired private TaskRepository taskRepository;
	@Autowired private SessionContext sessionContext;

	public List<TaskIssueTypeModel> getIssueTypes() {
		// Plain id and name pairs in id order, without statuses.
		return taskIssueTypeRepository.findByCompanyIdOrderByIdAsc(sessionContext.getSessionCompanyId()).stream()
				.map(type -> new TaskIssueTypeModel(type.getId(), type.getName())).collect(Collectors.toList());
	}

	public PageModel<TaskIssueTypePolicySimpleModel> getIssueTypes(int page, int size, String sort, String direction,
			TaskFolderService.IssueTypeSearchKeywordType keywordType, String keyword) {
		List<TaskIssueTypePolicySimpleModel> models = new ArrayList<>();
		for (TaskIssueType type : taskIssueTypeRepository.findByCompanyIdOrderByIdAsc(sessionContext.getSessionCompanyId())) {
			// DESCRIPTION searches the description, and any other keywordType, null included,
			// searches the name. An empty keyword keeps all types.
			String text = keywordType == TaskFolderService.IssueTypeSearchKeywordType.DESCRIPTION ? type.getDescription() : type.getName();
			if (StringUtil.isEmpty(keyword) || StringUtil.containsIgnoreCase(text, keyword)) {
				models.add(fill(new TaskIssueTypePolicySimpleModel(), type));
			}
		}
		return ModelSorter.page(models, page, size, sort, direction);
	}

	public TaskIssueTypePolicyModel getIssueType(long issueTypeId) {
		return toPolicyModel(getIssueType(sessionContext.getSessionCompanyId(), issueTypeId));
	}

	public TaskIssueType getIssueType(Long companyId, Long issueTypeId) {
		// A null id is refused without a query, and a type of another company counts as missing.
		TaskIssueType type = issueTypeId == null ? null : taskIssueTypeRepository.findOne(issueTypeId);
		if (type == null || !type.getCompanyId().equals(companyId)) {
			throw new NotFoundException("no issue type " + issueTypeId + " of company " + companyId);
		}
		return type;
	}

	public TaskIssueTypePolicyModel create(TaskIssueTypePolicyModel model) {
		return create(sessionContext.getSessionCompanyId(), model);
	}

	public TaskIssueTypePolicyModel create(Long companyId, TaskIssueTypePolicyModel model) {
		TaskIssueType type = new TaskIssueType();
		type.setCompanyId(companyId);
		return apply(type, model);
	}

	public TaskIssueTypePolicyModel save(TaskIssueTypePolicyModel model) {
		return apply(getIssueType(sessionContext.getSessionCompanyId(), model.getId()), model);
	}

	private TaskIssueTypePolicyModel apply(TaskIssueType type, TaskIssueTypePolicyModel model) {
		if (StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty() || model.getStatuses().isEmpty()) {
			throw new InvalidArgumentException("an issue type needs a name and statuses");
		}
		type.setName(model.getName().trim());
		type.setDescription(model.getDescription());
		// The type is saved first so that a new one has an id for its statuses and transitions.
		taskIssueTypeRepository.save(type);
		List<TaskStatus> old = taskStatusRepository.findByIssueTypeIdOrderBySortOrderAsc(type.getId());
		Map<String, TaskStatus> byName = new HashMap<>();
		for (TaskStatusModel statusModel : model.getStatuses()) {
			// An old status with the same name is reused, so its id, and the tasks in it, survive;
			// an unmatched name makes a new status. With old statuses A, B, C and a model listing
			// C, A, D, C is kept at 0 and A at 1, D is added at 2, and B is left for removal.
			TaskStatus status = old.stream().filter(oldStatus -> oldStatus.getName().equals(statusModel.getName())).findFirst().orElseGet(TaskStatus::new);
			// Checked after the lookup: a blank name, or a name already used earlier in this
			// model, fails the whole save.
			if (StringUtil.isEmpty(statusModel.getName()) || byName.containsKey(statusModel.getName())) {
				throw new InvalidArgumentException("each status needs a name of its own");
			}
			status.setIssueTypeId(type.getId());
			status.setName(statusModel.getName());
			// A status without a type becomes READY.
			status.setType(statusModel.getType() == null ? TaskStatus.StatusType.READY : statusModel.getType());
			// The number of statuses saved so far gives positions 0, 1, 2 in the model's order.
			status.setSortOrder(byName.size());
			// The attribute list is copied into a LinkedHashSet, which drops repeats but keeps
			// order.
			status.setEditableAttributes(new LinkedHashSet<>(statusModel.getEditableAttributes()));
			byName.put(status.getName(), taskStatusRepository.save(status));
		}
		for (TaskStatus status : old) {
			// Old statuses the model no longer names are deleted, unless some task is in them, in
			// which case the save fails.
			if (!byName.containsValue(status)) {
				if (taskRepository.countByStatusId(status.getId()) > 0) {
					throw new InvalidArgumentException("tasks are in status " + status.getName());
				}
				taskStatusRepository.delete(status);
			}
		}
		// Every transition of the type is dropped and rebuilt from the model, because transitions
		// name statuses whose ids may be new.
		taskTransitionRepository.deleteByIssueTypeId(type.getId());
		for (TaskActionModel action : model.getTransitions()) {
			// Both ends are given by status name and resolved only against the statuses of this
			// save.
			TaskStatus from = byName.get(action.getFromStatus());
			TaskStatus to = byName.get(action.getToStatus());
			if (from == null || to == null || StringUtil.isEmpty(action.getName())) {
				throw new InvalidArgumentException("a transition needs a name and leads between statuses of the type");
			}
			TaskTransition transition = new TaskTransition();
			transition.setIssueTypeId(type.getId());
			transition.setName(action.getName());
			transition.setFromStatusId(from.getId());
			transition.setToStatusId(to.getId());
			transition.setApproval(action.isApproval());
			taskTransitionRepository.save(transition);
		}
		return toPolicyModel(type);
	}

	public void deleteIssueTypes(List<Long> issueTypeIds) {
		for (Long issueTypeId : issueTypeIds) {
			TaskIssueType type = getIssueType(sessionContext.getSessionCompanyId(), issueTypeId);
			// A type that any folder still takes stops the loop with an error, after the types
			// earlier in the list were already processed.
			if (taskFolderRepository.countByIssueTypeId(issueTypeId) > 0) {
				throw new InvalidArgumentException("folders take issue type " + issueTypeId);
			}
			// Transitions are removed before the statuses they point to, and statuses before their
			// type.
			taskTransitionRepository.deleteByIssueTypeId(issueTypeId);
			taskStatusRepository.delete(taskStatusRepository.findByIssueTypeIdOrderBySortOrderAsc(issueTypeId));
			taskIssueTypeRepository.delete(type);
		}
	}

	public TaskStatusModel getTaskStatus(long issueTypeId, long statusId) {
		getIssueType(sessionContext.getSessionCompanyId(), issueTypeId);
		TaskStatus status = taskStatusRepository.findOne(statusId);
		// The type is checked against the session company first, and the status must then belong
		// to that type.
		if (status == null || !status.getIssueTypeId().equals(issueTypeId)) {
			throw new NotFoundException("no status " + statusId + " of issue type " + issueTypeId);
		}
		return toStatusModel(status);
	}

	/**
	 * Generic so that the policy model gets the same simple fields before its statuses and
	 * transitions are added.
	 */
	private <M extends TaskIssueTypePolicySimpleModel> M fill(M model, TaskIssueType type) {
		model.setId(type.getId());
		model.setName(type.getName());
		model.setDescription(type.getDescription());
		model.setCreatedAt(type.getCreatedAt());
		return model;
	}

	private TaskIssueTypePolicyModel toPolicyModel(TaskIssueType type) {
		TaskIssueTypePolicyModel model = fill(new TaskIssueTypePolicyModel(), type);
		taskStatusRepository.findByIssueTypeIdOrderBySortOrderAsc(type.getId()).forEach(status -> model.getStatuses().add(toStatusModel(status)));
		taskTransitionRepository.findByIssueTypeIdOrderByIdAsc(type.getId()).forEach(transition -> model.getTransitions().add(toActionModel(transition)));
		return model;
	}

	public TaskStatusModel toStatusModel(TaskStatus status) {
		TaskStatusModel model = new TaskStatusModel();
		model.setId(status.getId());
		model.setName(status.getName());
		model.setType(status.getType());
		// Copied into a new list so that the model does not share the entity's set.
		model.setEditableAttributes(new ArrayList<>(status.getEditableAttributes()));
		return model;
	}

	public TaskActionModel toActionModel(TaskTransition transition) {
		TaskActionModel model = new TaskActionModel();
		model.setId(transition.getId());
		model.setName(transition.getName());
		// Status names are loaded by id, which costs two lookups per transition. These are the
		// names apply resolves transitions by.
		model.setFromStatus(taskStatusRepository.findOne(transition.getFromStatusId()).getName());
		model.setToStatus(taskStatusRepository.findOne(transition.getToStatusId()).getName());
		model.setApproval(transition.isApproval());
		return model;
	}
}
