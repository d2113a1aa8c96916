package com.evladex.go.task.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskActivity;
import com.evladex.go.task.domain.TaskComment;
import com.evladex.go.task.repository.TaskActivityRepository;
import com.evladex.go.task.repository.TaskCommentRepository;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;

/**
 * The task collection of the search index (bean taskIndexImportService): an entry per task, its
 * folder and company as keys, its texts, users, activities, comments and files as text.
 */
@Service("taskIndexImportService")
public class TaskFolderIndexService extends IndexImportService {

	public static final String COLLECTION = "task";

	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private TaskActivityRepository taskActivityRepository;
	@Autowired private TaskCommentRepository taskCommentRepository;
	@Autowired private TaskFolderService folderService;
	@Autowired private AttachFileHelper attachFileHelper;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		List<SearchDocument> documents = new ArrayList<>();
		// Missing bounds become the widest dates: a null "from" is the epoch and a null "to" is
		// the largest Date. With both null, every task is loaded, one page at a time in id order.
		taskRepository.findByCreatedAtBetweenOrderByIdAsc(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to, pageable)
				.forEach(task -> documents.add(toDocument(task)));
		return documents;
	}

	public void reindexByFolder(long folderId) {
		// Deletes by the folderId key first, so entries of tasks no longer in the folder do not
		// stay. Then it saves the documents of the folder's current tasks in one call.
		searchIndex.delete(COLLECTION, "folderId", folderId);
		List<SearchDocument> documents = new ArrayList<>();
		taskRepository.findByFolderIdOrderByIdDesc(folderId).forEach(task -> documents.add(toDocument(task)));
		searchIndex.save(COLLECTION, documents);
	}

	/**
	 * Takes the Task entity, so callers load it first. The document is rebuilt in full on every
	 * call.
	 */
	public void indexTask(Task task) {
		searchIndex.save(COLLECTION, toDocument(task));
	}

	public void removeTask(Long taskId) {
		searchIndex.deleteById(COLLECTION, taskId);
	}

	private SearchDocument toDocument(Task task) {
		// The document id is the task id and its date is the creation date. folderId and companyId
		// are stored as keys, and reindexByFolder deletes by the folderId key.
		SearchDocument document = new SearchDocument(task.getId(), task.getCreatedAt()).key("folderId", task.getFolderId())
				.key("companyId", task.getCompanyId()).text("name", task.getName()).text("content", task.getContent())
				.text("statusName", taskStatusRepository.findOne(task.getStatusId()).getName())
				.text("creator", folderService.toUser(task.getCreatorId()).getName());
		// Adds one assignees text per assignee; for example, two assignees add two values.
		task.getAssigneeIds().forEach(userId -> document.text("assignees", folderService.toUser(userId).getName()));
		attachTexts(document, TaskFolderService.TASK_ATTACH, task.getId());
		// Walks the activities, and inside each one its comments. So one task costs a query per
		// activity, plus a file lookup for each task, activity and comment.
		for (TaskActivity activity : taskActivityRepository.findByTaskIdOrderByIdAsc(task.getId())) {
			document.text("activityContents", activity.getContent());
			attachTexts(document, TaskFolderService.ACTIVITY_ATTACH, activity.getId());
			for (TaskComment comment : taskCommentRepository.findByActivityIdOrderByIdAsc(activity.getId())) {
				document.text("comment", comment.getContent());
				attachTexts(document, TaskFolderService.COMMENT_ATTACH, comment.getId());
			}
		}
		return document;
	}

	private void attachTexts(SearchDocument document, String ownerType, Long ownerId) {
		for (AttachFile attach : attachFileHelper.getAttachFiles(ownerType, ownerId)) {
			document.text("attachFileNames", attach.getName());
			// The extracted text of each file is indexed next to its name; readText does the
			// extraction.
			document.text("attachFileContents", attachFileHelper.readText(attach));
		}
	}
}
