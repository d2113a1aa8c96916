/*
 * Looks up tasks and turns them into the models the task screens show, and writes their history
 * and files. getTask throws NotFoundException for an unknown id, and getReadableTask adds the
 * folder's read check on top of it. fill copies the fields both model types share and resolves the
 * names behind the folder, issue type, status and user ids; toModel adds the detail fields and the
 * attachments. deleteTask removes the activities with their comments and files, then the task's
 * files, logs, row and search index entry, in that order.
 */
package com.evladex.go.task.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskActivity;
import com.evladex.go.task.domain.TaskComment;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.domain.TaskIssueType;
import com.evladex.go.task.domain.TaskLog;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.model.TaskModel;
import com.evladex.go.task.model.TaskSimpleModel;
import com.evladex.go.task.repository.TaskActivityRepository;
import com.evladex.go.task.repository.TaskCommentRepository;
import com.evladex.go.task.repository.TaskFolderRepository;
import com.evladex.go.task.repository.TaskIssueTypeRepository;
import com.evladex.go.task.repository.TaskLogRepository;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;

/**
 * What the task services share: reading tasks, their models, history and files, deleting them.
 */
@Service
@Transactional
public class TaskService {

	/** What a keyword is looked for in (its name in lower case is the search index's field). */
	public enum SearchKeywordType {
		/**
		 * getFolderTasks treats a null search type like NAME.
		 */
		NAME, CONTENT, CREATOR, ASSIGNEES
	}

	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskFolderRepository taskFolderRepository;
	@Autowired private TaskIssueTypeRepository taskIssueTypeRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private TaskActivityRepository taskActivityRepository;
	@Autowired private TaskCommentRepository taskCommentRepository;
	@Autowired private TaskLogRepository taskLogRepository;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskFolderService folderService;
	@Autowired private TaskFolderIndexService indexService;
	@Autowired private AttachFileHelper attachFileHelper;

	/**
	 * Every other lookup in both services starts here, so an unknown id always surfaces as
	 * NotFoundException and never as null.
	 */
	public Task getTask(Long taskId) {
		Task task = taskRepository.findOne(taskId);
		if (task == null) {
			throw new NotFoundException("task not found: " + taskId);
		}
		return task;
	}

	public Task getReadableTask(Long userId, Long taskId) {
		Task task = getTask(taskId);
		// The returned folder is dropped: the call serves only as the read check, and it runs
		// after the task is known to exist.
		listService.getReadableFolder(userId, task.getFolderId());
		return task;
	}

	/**
	 * Generic so that a TaskModel passed in comes back typed as a TaskModel with the shared fields
	 * set. The folder and issue type names become null when their rows are not found.
	 */
	public <M extends TaskSimpleModel> M fill(M model, Task task) {
		model.setId(task.getId());
		model.setFolderId(task.getFolderId());
		TaskFolder folder = taskFolderRepository.findOne(task.getFolderId());
		model.setFolderName(folder == null ? null : folder.getName());
		model.setName(task.getName());
		model.setIssueTypeId(task.getIssueTypeId());
		TaskIssueType type = taskIssueTypeRepository.findOne(task.getIssueTypeId());
		model.setIssueTypeName(type == null ? null : type.getName());
		TaskStatus status = taskStatusRepository.findOne(task.getStatusId());
		model.setStatusId(status.getId());
		model.setStatusName(status.getName());
		model.setCreator(folderService.toUser(task.getCreatorId()));
		// Each assignee id is resolved by its own toUser call, in the id set's iteration order.
		model.setAssignees(toUsers(task.getAssigneeIds()));
		model.setBeginDate(task.getBeginDate());
		model.setDueDate(task.getDueDate());
		model.setCreatedAt(task.getCreatedAt());
		model.setUpdatedAt(task.getUpdatedAt());
		return model;
	}

	public TaskSimpleModel toSimpleModel(Task task) {
		return fill(new TaskSimpleModel(), task);
	}

	public TaskModel toModel(Task task) {
		TaskModel model = fill(new TaskModel(), task);
		model.setContent(task.getContent());
		model.setReferers(toUsers(task.getRefererIds()));
		model.setApprovers(toUsers(task.getApproverIds()));
		// Attachments are keyed by the TASK_ATTACH owner type and the task id, the same key that
		// saveAttaches and deleteTask use.
		model.setAttaches(attachFileHelper.getAttachModels(TaskFolderService.TASK_ATTACH, task.getId()));
		return model;
	}

	/**
	 * Makes one toUser call per id; an empty collection gives an empty list.
	 */
	public List<SimpleUserModel> toUsers(Collection<Long> userIds) {
		return userIds.stream().map(folderService::toUser).collect(Collectors.toList());
	}

	public void log(Task task, Long actorId, String action, String message) {
		TaskLog log = new TaskLog();
		log.setTaskId(task.getId());
		log.setActorId(actorId);
		log.setAction(action);
		log.setMessage(message);
		taskLogRepository.save(log);
	}

	/** Keeps the owner's files named by id, removes the others, attaches the uploaded ones. */
	public void saveAttaches(String ownerType, Long ownerId, List<AttachModel> attaches, Long userId) {
		// New uploads have no id yet, so they never enter kept. For example, with stored files 1,
		// 2 and 3 and attaches [id 1, id 3, a new upload], kept is [1, 3], only file 2 is deleted,
		// and the whole list is then passed on.
		List<Long> kept = attaches.stream().map(AttachModel::getId).filter(Objects::nonNull).collect(Collectors.toList());
		attachFileHelper.getAttachFiles(ownerType, ownerId).stream().filter(attach -> !kept.contains(attach.getId())).forEach(attachFileHelper::deleteAttachFile);
		try {
			attachFileHelper.saveAttachFiles(attaches, ownerType, ownerId, userId);
		} catch (IOException e) {
			// Wrapping keeps the signature free of checked exceptions. As a RuntimeException it
			// also marks this transaction for rollback under Spring's default rule.
			throw new UncheckedIOException(e);
		}
	}

	public void deleteTask(Task task) {
		// Activities go first, each with its comments and all their files, before the task row
		// they point to.
		taskActivityRepository.findByTaskIdOrderByIdAsc(task.getId()).forEach(this::deleteActivity);
		attachFileHelper.deleteAttachFiles(TaskFolderService.TASK_ATTACH, task.getId());
		taskLogRepository.deleteByTaskId(task.getId());
		taskRepository.delete(task);
		// The index entry is removed only after all the database rows have been deleted.
		indexService.removeTask(task.getId());
	}

	public void deleteActivity(TaskActivity activity) {
		// Each comment's files are removed before the comment row. Only then are the activity's
		// own files and its row deleted.
		for (TaskComment comment : taskCommentRepository.findByActivityIdOrderByIdAsc(activity.getId())) {
			attachFileHelper.deleteAttachFiles(TaskFolderService.COMMENT_ATTACH, comment.getId());
			taskCommentRepository.delete(comment);
		}
		attachFileHelper.deleteAttachFiles(TaskFolderService.ACTIVITY_ATTACH, activity.getId());
		taskActivityRepository.delete(activity);
	}
}
