/*
 * Handles the activities posted on tasks, and the comments on those activities, each with attached
 * files, on behalf of the session user. Each public method first loads the task and checks the
 * user's right through TaskService or TaskFolderListService. It then changes rows, stores files
 * under ACTIVITY_ATTACH or COMMENT_ATTACH keyed by the row id, and rebuilds the task's whole
 * search entry through TaskFolderIndexService. Creates and edits share the saved and savedComment
 * tails. The ownership checks compare a row's creator with actorId.
 */
package com.evladex.go.task.service;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskActivity;
import com.evladex.go.task.domain.TaskComment;
import com.evladex.go.task.model.TaskActivityModel;
import com.evladex.go.task.repository.TaskActivityRepository;
import com.evladex.go.task.repository.TaskCommentRepository;

/**
 * The activities of tasks, their files and comments. Those who write a task's folder add
 * activities, those who read it comment; writers change and delete their own. Changes keep the
 * task's search index entry current.
 */
@Service
@Transactional
public class TaskActivityWebService {

	@Autowired private TaskActivityRepository taskActivityRepository;
	@Autowired private TaskCommentRepository taskCommentRepository;
	@Autowired private TaskService taskService;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskFolderService folderService;
	@Autowired private TaskFolderIndexService indexService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private SessionContext sessionContext;

	/**
	 * Reads the user from SessionContext on every call instead of keeping it in a field.
	 */
	private Long actorId() {
		return sessionContext.getSessionUserId();
	}

	/**
	 * The task must exist and its folder must be writable by the user. A stopped folder throws
	 * InvalidArgumentException before anything is saved.
	 */
	public TaskActivityModel create(long taskId, TaskActivityModel model) {
		Task task = taskService.getTask(taskId);
		// Called only for its checks and exceptions; the returned folder is not used.
		listService.getWritableFolder(actorId(), task.getFolderId());
		TaskActivity activity = new TaskActivity();
		activity.setTaskId(taskId);
		activity.setCreatorId(actorId());
		return saved(activity, model, task);
	}

	/**
	 * Only the creator may edit, and only while the task's folder is still writable by him.
	 * updatedAt is set here; createdAt keeps its value.
	 */
	public TaskActivityModel save(TaskActivityModel model) {
		TaskActivity activity = getOwnActivity(model.getId());
		Task task = taskService.getTask(activity.getTaskId());
		listService.getWritableFolder(actorId(), task.getFolderId());
		activity.setUpdatedAt(new Date());
		return saved(activity, model, task);
	}

	/**
	 * Shared by create and save. The row is saved first, so a new activity gets the id that its
	 * files are stored under. Then the task is re-indexed.
	 */
	private TaskActivityModel saved(TaskActivity activity, TaskActivityModel model, Task task) {
		activity.setContent(model.getContent());
		taskActivityRepository.save(activity);
		taskService.saveAttaches(TaskFolderService.ACTIVITY_ATTACH, activity.getId(), model.getAttaches(), actorId());
		// The whole task is re-indexed because its search entry holds the text of every activity,
		// comment and file.
		indexService.indexTask(task);
		return toModel(activity);
	}

	/**
	 * Only the creator may delete. The removal is passed to TaskService.deleteActivity, and the
	 * task is then loaded again so its search entry is rebuilt without this activity.
	 */
	public void delete(long activityId) {
		TaskActivity activity = getOwnActivity(activityId);
		taskService.deleteActivity(activity);
		indexService.indexTask(taskService.getTask(activity.getTaskId()));
	}

	/**
	 * Checks read access to the task, then lists its activities oldest first, each with its
	 * creator and files.
	 */
	public List<TaskActivityModel> getActivities(long taskId) {
		taskService.getReadableTask(actorId(), taskId);
		return taskActivityRepository.findByTaskIdOrderByIdAsc(taskId).stream().map(this::toModel).collect(Collectors.toList());
	}

	/**
	 * The activity is looked up before any rights check, so an unknown id gives NotFoundException.
	 */
	public TaskActivityModel getActivity(long activityId) {
		TaskActivity activity = findActivity(activityId);
		taskService.getReadableTask(actorId(), activity.getTaskId());
		return toModel(activity);
	}

	/**
	 * findOne returns null for an unknown id, and that is turned into NotFoundException.
	 */
	private TaskActivity findActivity(Long activityId) {
		TaskActivity activity = taskActivityRepository.findOne(activityId);
		if (activity == null) {
			throw new NotFoundException("task activity not found: " + activityId);
		}
		return activity;
	}

	private TaskActivity getOwnActivity(Long activityId) {
		TaskActivity activity = findActivity(activityId);
		checkWriter(activity.getCreatorId());
		return activity;
	}

	/**
	 * Compares the two Long ids with equals, which compares values rather than references.
	 */
	private void checkWriter(Long creatorId) {
		if (!creatorId.equals(actorId())) {
			throw new UnauthorizedException("not the writer");
		}
	}

	/**
	 * Each call looks up the creator and the files, so a list of n activities makes n lookups of
	 * each.
	 */
	private TaskActivityModel toModel(TaskActivity activity) {
		TaskActivityModel model = new TaskActivityModel();
		model.setId(activity.getId());
		model.setTaskId(activity.getTaskId());
		model.setContent(activity.getContent());
		model.setCreator(folderService.toUser(activity.getCreatorId()));
		model.setCreatedAt(activity.getCreatedAt());
		model.setUpdatedAt(activity.getUpdatedAt());
		model.setAttaches(attachFileHelper.getAttachModels(TaskFolderService.ACTIVITY_ATTACH, activity.getId()));
		return model;
	}

	/**
	 * Any reader of the task may comment, whereas activities need write access. The thread value
	 * from the model is stored as given.
	 */
	public CommentModel addComment(long activityId, CommentModel model) throws IOException {
		TaskActivity activity = findActivity(activityId);
		Task task = taskService.getReadableTask(actorId(), activity.getTaskId());
		TaskComment comment = new TaskComment();
		comment.setActivityId(activityId);
		comment.setThread(model.getThread());
		comment.setCreatorId(actorId());
		return savedComment(comment, model, task);
	}

	/**
	 * The read check goes through the activity's task, so an unknown activity gives
	 * NotFoundException.
	 */
	public List<CommentModel> getComments(long activityId) {
		taskService.getReadableTask(actorId(), findActivity(activityId).getTaskId());
		return taskCommentRepository.findByActivityIdOrderByIdAsc(activityId).stream().map(this::toCommentModel).collect(Collectors.toList());
	}

	/**
	 * Only the comment's creator may edit it, the comment must belong to the given activity, and
	 * the user must still be able to read the task.
	 */
	public CommentModel updateComment(long activityId, long commentId, CommentModel model) throws IOException {
		TaskComment comment = getOwnComment(activityId, commentId);
		comment.setUpdatedAt(new Date());
		return savedComment(comment, model, taskService.getReadableTask(actorId(), findActivity(activityId).getTaskId()));
	}

	/**
	 * Same order as saved: save first to get the id, then store files under COMMENT_ATTACH, then
	 * re-index the task.
	 */
	private CommentModel savedComment(TaskComment comment, CommentModel model, Task task) {
		comment.setContent(model.getContent());
		taskCommentRepository.save(comment);
		taskService.saveAttaches(TaskFolderService.COMMENT_ATTACH, comment.getId(), model.getAttaches(), actorId());
		indexService.indexTask(task);
		return toCommentModel(comment);
	}

	/**
	 * The comment's files are deleted by comment id before the row is deleted. The task's search
	 * entry is then rebuilt without the comment.
	 */
	public void deleteComment(long activityId, long commentId) {
		TaskComment comment = getOwnComment(activityId, commentId);
		attachFileHelper.deleteAttachFiles(TaskFolderService.COMMENT_ATTACH, commentId);
		taskCommentRepository.delete(comment);
		indexService.indexTask(taskService.getTask(findActivity(activityId).getTaskId()));
	}

	/**
	 * A comment that exists but belongs to another activity is refused. For example, comment 7 of
	 * activity 3, asked for under activity 5, gives NotFoundException, and this happens before the
	 * writer check.
	 */
	private TaskComment getOwnComment(long activityId, long commentId) {
		TaskComment comment = taskCommentRepository.findOne(commentId);
		if (comment == null || comment.getActivityId() != activityId) {
			throw new NotFoundException("no comment " + commentId + " of task activity " + activityId);
		}
		checkWriter(comment.getCreatorId());
		return comment;
	}

	/**
	 * Built the same way as toModel, with files looked up under COMMENT_ATTACH.
	 */
	private CommentModel toCommentModel(TaskComment comment) {
		CommentModel model = new CommentModel();
		model.setId(comment.getId());
		model.setThread(comment.getThread());
		model.setContent(comment.getContent());
		model.setCreator(folderService.toUser(comment.getCreatorId()));
		model.setCreatedAt(comment.getCreatedAt());
		model.setUpdatedAt(comment.getUpdatedAt());
		model.setAttaches(attachFileHelper.getAttachModels(TaskFolderService.COMMENT_ATTACH, comment.getId()));
		return model;
	}

	/**
	 * Gathers the files of all the task's activities in one lookup over their ids. Files of the
	 * task itself and of comments are not included.
	 */
	public List<AttachModel> getAttachesOfActivities(long taskId) {
		taskService.getReadableTask(actorId(), taskId);
		List<Long> activityIds = taskActivityRepository.findByTaskIdOrderByIdAsc(taskId).stream().map(TaskActivity::getId).collect(Collectors.toList());
		return attachFileHelper.getAttachFiles(TaskFolderService.ACTIVITY_ATTACH, activityIds).stream().map(AttachModel::new).collect(Collectors.toList());
	}
}
