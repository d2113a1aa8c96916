/*
 * Turns task folders into models, gathers their files, and applies admin changes to folders of the
 * session's company. Files are found in three layers: the folder's tasks, their activities, and
 * the comments on those. Each layer's ids come from the layer above, and its files are looked up
 * under TASK_ATTACH, ACTIVITY_ATTACH or COMMENT_ATTACH. fill copies a folder onto a
 * TaskFolderSimpleModel or a subtype, adding names, counts and total file size. The admin methods
 * check only that the folder belongs to the session's company.
 */
package com.evladex.go.task.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CircleModel;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskActivity;
import com.evladex.go.task.domain.TaskComment;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskIssueTypeModel;
import com.evladex.go.task.repository.TaskActivityRepository;
import com.evladex.go.task.repository.TaskCommentRepository;
import com.evladex.go.task.repository.TaskIssueTypeRepository;
import com.evladex.go.task.repository.TaskRepository;

/**
 * Task folders as models, their files, and what the admin does to folders of his company.
 */
@Service
@Transactional
public class TaskFolderService {

	/**
	 * Owner types under which AttachFileHelper files task, activity and comment files. Each type
	 * is paired with the row's id, so the same id under another type is a different owner.
	 */
	public static final String TASK_ATTACH = "TASK";
	public static final String ACTIVITY_ATTACH = "TASK_ACTIVITY";
	public static final String COMMENT_ATTACH = "TASK_COMMENT";

	@Autowired private TaskFolderListService listService;
	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskActivityRepository taskActivityRepository;
	@Autowired private TaskCommentRepository taskCommentRepository;
	@Autowired private TaskIssueTypeRepository taskIssueTypeRepository;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private UserRepository userRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private SessionContext sessionContext;

	/**
	 * Filter for folders: All, Live (not stopped), or Stop (closedAt set).
	 */
	public enum FolderStatus {
		All, Live, Stop;

		/**
		 * Case is ignored, so "live" and "LIVE" both give Live. Any other text, null included,
		 * throws InvalidArgumentException.
		 */
		public static FolderStatus toValue(String value) {
			for (FolderStatus status : values()) {
				if (status.name().equalsIgnoreCase(value)) {
					return status;
				}
			}
			throw new InvalidArgumentException("no folder status " + value);
		}

		public boolean matches(TaskFolder folder) {
			// Live matches when closedAt is null. For Stop the left side is false, so it matches
			// when closedAt is set.
			return this == All || (this == Live) == (folder.getClosedAt() == null);
		}
	}

	public enum FolderSearchKeywordType {
		NAME, DEPARTMENT
	}

	public enum IssueTypeSearchKeywordType {
		NAME, DESCRIPTION
	}

	/**
	 * Deletes only the files; the tasks and folders stay. A folder of another company stops the
	 * loop with UnauthorizedException.
	 */
	public void deleteAttachFileByFolders(List<Long> folderIds) {
		for (Long folderId : folderIds) {
			getAttachFiles(getCompanyFolder(folderId)).forEach(attachFileHelper::deleteAttachFile);
		}
	}

	/**
	 * There is no save call. The folders are loaded through the repository inside this
	 * transaction, and the changes to their viewer lists are written when it commits.
	 */
	public void setFolderViewer(List<Long> folderIds, Long userId) {
		folderIds.forEach(folderId -> getCompanyFolder(folderId).getViewerIds().add(userId));
	}

	public void deleteFolderViewer(Long folderId, Long userId) {
		getCompanyFolder(folderId).getViewerIds().remove(userId);
	}

	private TaskFolder getCompanyFolder(Long folderId) {
		TaskFolder folder = listService.getFolder(folderId);
		// Compares the folder's company with the session's company; the user's own rights on the
		// folder are not checked.
		if (!folder.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new UnauthorizedException("task folder " + folderId + " is of another company");
		}
		return folder;
	}

	/** The files of the folder's tasks, of their activities and of the comments on those. */
	public List<AttachFile> getAttachFiles(TaskFolder folder) {
		// Three queries feed three file lookups. For example, a folder with 2 tasks, 3 activities
		// and 1 comment makes file lookups over 2, 3 and 1 ids.
		List<Long> taskIds = taskRepository.findByFolderIdOrderByIdDesc(folder.getId()).stream().map(Task::getId).collect(Collectors.toList());
		List<AttachFile> files = new ArrayList<>(attachFileHelper.getAttachFiles(TASK_ATTACH, taskIds));
		List<Long> activityIds = taskActivityRepository.findByTaskIdIn(taskIds).stream().map(TaskActivity::getId).collect(Collectors.toList());
		files.addAll(attachFileHelper.getAttachFiles(ACTIVITY_ATTACH, activityIds));
		files.addAll(attachFileHelper.getAttachFiles(COMMENT_ATTACH,
				taskCommentRepository.findByActivityIdIn(activityIds).stream().map(TaskComment::getId).collect(Collectors.toList())));
		return files;
	}

	/** The bytes of the folder's files (see getAttachFiles). */
	public long getAttachSize(TaskFolder folder) {
		// Sums the sizes of all files in the three layers.
		return getAttachFiles(folder).stream().mapToLong(AttachFile::getSize).sum();
	}

	/**
	 * Returns the same model object that was passed in, so callers keep their subtype.
	 */
	public <M extends TaskFolderSimpleModel> M fill(M model, TaskFolder folder) {
		model.setId(folder.getId());
		model.setName(folder.getName());
		model.setDeptId(folder.getDeptId());
		// A missing department leaves the department name null.
		Department dept = departmentRepository.findOne(folder.getDeptId());
		model.setDepartmentName(dept == null ? null : dept.getName());
		model.setPublicFlag(folder.isPublicFlag());
		// Loads all the folder's issue types with one findAll and adds each one as an id and a
		// name.
		taskIssueTypeRepository.findAll(folder.getIssueTypeIds()).forEach(type -> model.getTypes().add(new TaskIssueTypeModel(type.getId(), type.getName())));
		model.setTaskCount(taskRepository.countByFolderId(folder.getId()));
		// Walks every file of the folder's tasks, activities and comments.
		model.setAttachSize(getAttachSize(folder));
		model.setClosedAt(folder.getClosedAt());
		model.setCreatedAt(folder.getCreatedAt());
		// Parses the share JSON into a circle and fills in the names of its nodes.
		model.setShare(named(listService.toCircle(folder.getShare())));
		// Each viewer id becomes a USER node of deletedDeptViewer; the next line fills in their
		// names.
		folder.getViewerIds().forEach(userId -> model.getDeletedDeptViewer().getNodes().add(new CircleNodeModel(CircleNodeModel.USER, userId)));
		named(model.getDeletedDeptViewer());
		return model;
	}

	/** The circle with the names of its users and departments. */
	public CircleModel named(CircleModel circle) {
		// Changes the nodes in place and returns the same circle. USER nodes get the user's name,
		// COMPANY nodes keep theirs, and every other type is looked up as a department. An unknown
		// department sets a null name.
		for (CircleNodeModel node : circle.getNodes()) {
			if (CircleNodeModel.USER.equals(node.getNodeType())) {
				node.setNodeName(toUser(node.getNodeId()).getName());
			} else if (!CircleNodeModel.COMPANY.equals(node.getNodeType())) {
				Department dept = departmentRepository.findOne(node.getNodeId());
				node.setNodeName(dept == null ? null : dept.getName());
			}
		}
		return circle;
	}

	public SimpleUserModel toUser(Long userId) {
		// A null or unknown id still yields a model, built from the id and null, so callers need
		// no null check.
		User user = userId == null ? null : userRepository.findOne(userId);
		return user == null ? new SimpleUserModel(userId, null) : new SimpleUserModel(user);
	}
}
