/*
 * Handles the task actions of the session user: creating and editing, the workflow moves,
 * deletion, history, listings and downloads. create and save both go through saved, which copies
 * from the model only the attributes the status allows to be edited. For a new task that is the
 * first status by sort order; for an existing one it is the task's current status. saved then
 * stores the row, syncs files when ATTACH is editable, writes a log entry and reindexes the task.
 * getActions and doAction share mayDo to decide who may take a transition. The folder listings
 * filter either in memory or through the search index, and ModelSorter sorts and pages the result.
 */
package com.evladex.go.task.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.component.TaskSearcher;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.domain.TaskTransition;
import com.evladex.go.task.model.MemberTasksModel;
import com.evladex.go.task.model.TaskActionModel;
import com.evladex.go.task.model.TaskModel;
import com.evladex.go.task.model.TaskSimpleModel;
import com.evladex.go.task.repository.TaskActivityRepository;
import com.evladex.go.task.repository.TaskCommentRepository;
import com.evladex.go.task.repository.TaskLogRepository;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;
import com.evladex.go.task.repository.TaskTransitionRepository;

/**
 * Tasks for the session user: written into folders he writes (what their status lets change, the
 * first status's for a new one), moved along their workflow, listed, downloaded.
 */
@Service
@Transactional
public class TaskWebService {

	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private TaskTransitionRepository taskTransitionRepository;
	@Autowired private TaskLogRepository taskLogRepository;
	@Autowired private TaskActivityRepository taskActivityRepository;
	@Autowired private TaskCommentRepository taskCommentRepository;
	@Autowired private TaskService taskService;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskFolderService folderService;
	@Autowired private TaskIssueTypeWebService issueTypeWebService;
	@Autowired private TaskFolderIndexService indexService;
	@Autowired private TaskSearcher taskSearcher;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private MessageSourceHelper messageSourceHelper;
	@Autowired private SessionContext sessionContext;

	/**
	 * Every permission check and every log entry in this class uses this id.
	 */
	private Long actorId() {
		return sessionContext.getSessionUserId();
	}

	public TaskModel create(Long folderId, TaskModel model) {
		TaskFolder folder = listService.getWritableFolder(actorId(), folderId);
		// The issue type must be one that the folder accepts.
		if (!folder.getIssueTypeIds().contains(model.getIssueTypeId())) {
			throw new InvalidArgumentException("task folder " + folderId + " takes no tasks of issue type " + model.getIssueTypeId());
		}
		// The first status is the lowest sortOrder, so the issue type needs at least one status.
		// Its editable attributes decide what a new task may take from the model.
		TaskStatus first = taskStatusRepository.findByIssueTypeIdOrderBySortOrderAsc(model.getIssueTypeId()).get(0);
		Task task = new Task();
		task.setCompanyId(folder.getCompanyId());
		task.setFolderId(folderId);
		task.setIssueTypeId(model.getIssueTypeId());
		task.setStatusId(first.getId());
		task.setCreatorId(actorId());
		// Fields outside the first status's editable set are not copied from the model and stay
		// unset.
		return saved(task, model, first.getEditableAttributes(), "create");
	}

	public TaskModel getTask(long taskId) {
		return taskService.toModel(taskService.getReadableTask(actorId(), taskId));
	}

	public TaskModel save(TaskModel model) {
		// The task is found by the model's id, and the folder write check runs before anything
		// changes.
		Task task = getWritableTask(model.getId());
		// Only updates stamp updatedAt here; create leaves it as the new Task sets it.
		task.setUpdatedAt(new Date());
		return saved(task, model, taskStatusRepository.findOne(task.getStatusId()).getEditableAttributes(), "update");
	}

	/**
	 * Each attribute writes only its own field, so the set's order does not matter. For example,
	 * with editable {NAME, DUE_DATE}, a model carrying new content leaves the stored content
	 * unchanged.
	 */
	private TaskModel saved(Task task, TaskModel model, Set<Task.TaskAttribute> attributes, String action) {
		for (Task.TaskAttribute attribute : attributes) {
			switch (attribute) {
			case NAME:
				// A blank or whitespace-only name throws before anything is saved. The stored name
				// is trimmed, so "  Fix  " becomes "Fix".
				if (StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
					throw new InvalidArgumentException("a task needs a name");
				}
				task.setName(model.getName().trim());
				break;
			case CONTENT:
				task.setContent(model.getContent());
				break;
			case ASSIGNEE:
				setUsers(task.getAssigneeIds(), model.getAssignees());
				break;
			case REFERER:
				setUsers(task.getRefererIds(), model.getReferers());
				break;
			case APPROVER:
				setUsers(task.getApproverIds(), model.getApprovers());
				break;
			case BEGIN_DATE:
				task.setBeginDate(model.getBeginDate());
				break;
			case DUE_DATE:
				task.setDueDate(model.getDueDate());
				break;
			// ATTACH and any other attribute is handled after the row is saved, or not at all.
			default:
			}
		}
		// The row is saved first; the attachment owner key, the log and the index below all use
		// task.getId().
		taskRepository.save(task);
		if (attributes.contains(Task.TaskAttribute.ATTACH)) {
			taskService.saveAttaches(TaskFolderService.TASK_ATTACH, task.getId(), model.getAttaches(), actorId());
		}
		// The log records the action ("create" or "update") with the task name as its message.
		taskService.log(task, actorId(), action, task.getName());
		indexService.indexTask(task);
		return taskService.toModel(task);
	}

	private void setUsers(Set<Long> ids, List<SimpleUserModel> users) {
		// The entity's own set is cleared and refilled in place rather than replaced. Repeated
		// user ids collapse into one entry.
		ids.clear();
		users.forEach(user -> ids.add(user.getId()));
	}

	/**
	 * The write-side counterpart of getReadableTask. It checks the folder for writing and drops
	 * the returned folder.
	 */
	private Task getWritableTask(Long taskId) {
		Task task = taskService.getTask(taskId);
		listService.getWritableFolder(actorId(), task.getFolderId());
		return task;
	}

	/** Its creator and the managers of its folder delete a task. */
	public void delete(long taskId) {
		Task task = taskService.getTask(taskId);
		// The creator may delete the task even without managing the folder. Anyone else needs
		// canManage on the task's folder.
		if (!task.getCreatorId().equals(actorId()) && !listService.canManage(actorId(), listService.getFolder(task.getFolderId()))) {
			throw new UnauthorizedException("may not delete task " + taskId);
		}
		taskService.deleteTask(task);
	}

	/**
	 * Ids are deleted one by one, and the loop stops at the first id that throws.
	 */
	public void deleteTasks(Long[] taskIds) {
		for (Long taskId : taskIds) {
			delete(taskId);
		}
	}

	public PageModel<ActionLogModel> getLogs(long taskId, int page, int size) {
		// Runs the read check first and drops the task it returns. The logs then come newest first
		// by id, using Spring Data's zero-based page number.
		taskService.getReadableTask(actorId(), taskId);
		return OrgReader.toPageModel(taskLogRepository.findByTaskIdOrderByIdDesc(taskId, new PageRequest(page, size)), logs -> logs.stream().map(log -> {
			ActionLogModel model = new ActionLogModel();
			model.setId(log.getId());
			model.setActor(folderService.toUser(log.getActorId()));
			model.setAction(log.getAction());
			model.setMessage(log.getMessage());
			model.setCreatedAt(log.getCreatedAt());
			return model;
		}).collect(Collectors.toList()));
	}

	/** The transitions from the task's status that the user may do. */
	public List<TaskActionModel> getActions(long taskId) {
		Task task = taskService.getReadableTask(actorId(), taskId);
		// A user who can read but not write gets an empty list rather than an error.
		if (!listService.canWrite(actorId(), listService.getFolder(task.getFolderId()))) {
			return Collections.emptyList();
		}
		// Transitions leaving the current status come in id order, and only those mayDo allows
		// remain.
		return taskTransitionRepository.findByFromStatusIdOrderByIdAsc(task.getStatusId()).stream().filter(transition -> mayDo(task, transition))
				.map(issueTypeWebService::toActionModel).collect(Collectors.toList());
	}

	/**
	 * Approvers may always take a transition. The creator and the assignees join them for a
	 * non-approval transition, or when the task has no approvers. For example, with approvers {7}
	 * and creator 3, an approval transition is open only to 7; with no approvers, it is open to 3
	 * and the assignees.
	 */
	private boolean mayDo(Task task, TaskTransition transition) {
		Set<Long> doers = new LinkedHashSet<>(task.getApproverIds());
		if (!transition.isApproval() || doers.isEmpty()) {
			doers.add(task.getCreatorId());
			doers.addAll(task.getAssigneeIds());
		}
		return doers.contains(actorId());
	}

	public void doAction(long taskId, long transitionId) {
		Task task = getWritableTask(taskId);
		TaskTransition transition = taskTransitionRepository.findOne(transitionId);
		// A transition of another issue type is reported exactly like a missing one.
		if (transition == null || !transition.getIssueTypeId().equals(task.getIssueTypeId())) {
			throw new NotFoundException("no transition " + transitionId + " of the task's issue type");
		}
		// The transition must start from the task's current status.
		if (!transition.getFromStatusId().equals(task.getStatusId())) {
			throw new InvalidArgumentException("the workflow leads no task by " + transition.getName() + " from its status");
		}
		if (!mayDo(task, transition)) {
			throw new UnauthorizedException("may not " + transition.getName() + " task " + taskId);
		}
		// The action model supplies only the names used in the log text "name: from -> to".
		TaskActionModel action = issueTypeWebService.toActionModel(transition);
		// The task is not saved explicitly here. It was loaded in this transaction, so JPA writes
		// the changed status when the transaction commits.
		task.setStatusId(transition.getToStatusId());
		task.setUpdatedAt(new Date());
		taskService.log(task, actorId(), "action", action.getName() + ": " + action.getFromStatus() + " -> " + action.getToStatus());
		indexService.indexTask(task);
	}

	public List<Task.TaskAttribute> getEditableAttributes(long taskId) {
		Task task = taskService.getReadableTask(actorId(), taskId);
		// Users without write access get an empty list, as in getActions.
		return listService.canWrite(actorId(), listService.getFolder(task.getFolderId()))
				? new ArrayList<>(taskStatusRepository.findOne(task.getStatusId()).getEditableAttributes()) : Collections.emptyList();
	}

	/** What a new task of the issue type takes: its first status's attributes. */
	public List<Task.TaskAttribute> getWritableAttributes(long issueTypeId) {
		// Index 0 requires the issue type to have at least one status.
		return issueTypeWebService.getIssueType(issueTypeId).getStatuses().get(0).getEditableAttributes();
	}

	/**
	 * This and the next four listings query by the session user, with a zero-based page.
	 * toPageModel turns each task into its simple model.
	 */
	public PageModel<TaskSimpleModel> getAssignedTasks(int page, int size) {
		return toPageModel(taskRepository.findAssigned(actorId(), new PageRequest(page, size)));
	}

	public PageModel<TaskSimpleModel> getApprovableTasks(int page, int size) {
		return toPageModel(taskRepository.findApprovable(actorId(), new PageRequest(page, size)));
	}

	public PageModel<TaskSimpleModel> getReferredTasks(int page, int size) {
		return toPageModel(taskRepository.findReferred(actorId(), new PageRequest(page, size)));
	}

	public PageModel<TaskSimpleModel> getAssociatedTasks(int page, int size) {
		return toPageModel(taskRepository.findAssociated(actorId(), new PageRequest(page, size)));
	}

	public PageModel<TaskSimpleModel> getRequestedTasks(int page, int size) {
		return toPageModel(taskRepository.findRequested(actorId(), new PageRequest(page, size)));
	}

	/**
	 * Each task on the page is converted through toSimpleModel, and OrgReader builds the page
	 * model from the page.
	 */
	private PageModel<TaskSimpleModel> toPageModel(Page<Task> page) {
		return OrgReader.toPageModel(page, tasks -> tasks.stream().map(taskService::toSimpleModel).collect(Collectors.toList()));
	}

	public AttachFile getAttachFile(long taskId, long attachId) {
		// The read check comes first, and the task id is then passed as the owner of the
		// attachment.
		taskService.getReadableTask(actorId(), taskId);
		return attachFileHelper.getAttachFile(TaskFolderService.TASK_ATTACH, taskId, attachId);
	}

	public AttachFile getActivityAttachFile(long activityId, long attachId) {
		// Access to an activity's file is decided by reading the activity's task.
		taskService.getReadableTask(actorId(), taskActivityRepository.findOne(activityId).getTaskId());
		return attachFileHelper.getAttachFile(TaskFolderService.ACTIVITY_ATTACH, activityId, attachId);
	}

	public AttachFile getActivityCommentAttachFile(long activityId, long commentId, long attachId) {
		taskService.getReadableTask(actorId(), taskActivityRepository.findOne(activityId).getTaskId());
		// activityId is a primitive long, so the comparison is numeric. A comment of another
		// activity is reported as not found.
		if (taskCommentRepository.findOne(commentId).getActivityId() != activityId) {
			throw new NotFoundException("no comment " + commentId + " of activity " + activityId);
		}
		return attachFileHelper.getAttachFile(TaskFolderService.COMMENT_ATTACH, commentId, attachId);
	}

	/** The folder's tasks whose text of the search type (default: name) holds the keyword. */
	public PageModel<TaskSimpleModel> getFolderTasks(long folderId, int page, int offset, String sort, String direction,
			TaskService.SearchKeywordType searchType, String keyword) {
		// After the read check, every task of the folder is loaded and converted, then filtered
		// here and sorted and paged by ModelSorter.
		listService.getReadableFolder(actorId(), folderId);
		List<TaskSimpleModel> models = new ArrayList<>();
		for (Task task : taskRepository.findByFolderIdOrderByIdDesc(folderId)) {
			TaskSimpleModel model = taskService.toSimpleModel(task);
			// The matched text depends on the search type: CONTENT uses the raw content, CREATOR
			// the creator's name, ASSIGNEES the names joined with spaces, and anything else the
			// task name. For example, assignees Ann and Bo give "Ann Bo", which the keyword "bo"
			// matches regardless of case.
			String text = searchType == TaskService.SearchKeywordType.CONTENT ? task.getContent()
					: searchType == TaskService.SearchKeywordType.CREATOR ? model.getCreator().getName()
					: searchType == TaskService.SearchKeywordType.ASSIGNEES ? model.getAssignees().stream().map(SimpleUserModel::getName).collect(Collectors.joining(" "))
					: model.getName();
			// An empty keyword keeps every task.
			if (StringUtil.isEmpty(keyword) || StringUtil.containsIgnoreCase(text, keyword)) {
				models.add(model);
			}
		}
		return ModelSorter.page(models, page, offset, sort, direction);
	}

	/** As getFolderTasks, through the search index (newest first). */
	@SuppressWarnings("unchecked")
	public PageModel<TaskSimpleModel> getFolderTasksViaSearcher(long folderId, int page, int offset, String sort, String direction,
			TaskService.SearchKeywordType searchType, String keyword) {
		listService.getReadableFolder(actorId(), folderId);
		// A null type searches every field; otherwise only the field named by the lower-cased
		// constant is searched. The single page of Integer.MAX_VALUE entries returns all hits, so
		// ModelSorter can do the sorting and paging.
		PageModel<TaskSimpleModel> found = (PageModel<TaskSimpleModel>) (PageModel<?>) taskSearcher.search(keyword, searchType == null ? TaskSearcher.ALL_FIELDS
				: new String[] { searchType.name().toLowerCase() }, Collections.singletonList(folderId), new PageRequest(0, Integer.MAX_VALUE));
		return ModelSorter.page(found.getContent(), page, offset, sort, direction);
	}

	public CsvResponse getCsvModel(long folderId, int page, int size, String sort, String direction, TaskService.SearchKeywordType searchType,
			String keyword) {
		// The CSV holds the same page of rows as the in-memory listing. Its header labels come
		// from TASK_FIELDS through the message source, and the file is named after the folder.
		List<TaskSimpleModel> tasks = getFolderTasks(folderId, page, size, sort, direction, searchType, keyword).getContent();
		return new CsvResponse(Arrays.stream(CsvFieldConstants.TASK_FIELDS).map(messageSourceHelper::getMessage).collect(Collectors.toList()), tasks,
				listService.getFolder(folderId).getName() + ".csv");
	}

	/** The department's members with their tasks (of folders the user reads) that run within from and to. */
	public PageModel<MemberTasksModel> getDeptMemberTasks(long deptId, Date fromDate, Date toDate, int page, int size) {
		Department dept = departmentRepository.findOne(deptId);
		// A department of another company is reported exactly like a missing one.
		if (dept == null || !dept.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundException("department not found: " + deptId);
		}
		// Only tasks in folders this user may access are counted for any member.
		List<Long> readable = listService.getAccessableAllFolders(actorId());
		List<MemberTasksModel> models = new ArrayList<>();
		deptMemberRepository.findByDeptId(deptId).forEach(member -> {
			MemberTasksModel model = new MemberTasksModel();
			model.setMember(folderService.toUser(member.getUserId()));
			// Every assigned task of the member is fetched in one page, and the dates are then
			// filtered here.
			for (Task task : taskRepository.findAssigned(member.getUserId(), new PageRequest(0, Integer.MAX_VALUE))) {
				// begin falls back to createdAt and end falls back to begin. A task is kept when
				// its span overlaps the range, and a null bound is open. For example, a task
				// running from the 5th to the 10th with a range of the 8th to the 20th is kept:
				// the 5th is not after the 20th, and the 10th is not before the 8th.
				Date begin = task.getBeginDate() == null ? task.getCreatedAt() : task.getBeginDate();
				Date end = task.getDueDate() == null ? begin : task.getDueDate();
				if (readable.contains(task.getFolderId()) && (toDate == null || !begin.after(toDate)) && (fromDate == null || !end.before(fromDate))) {
					model.getTasks().add(taskService.toSimpleModel(task));
				}
			}
			// Each member is listed, even one with no matching tasks.
			models.add(model);
		});
		// The paging runs over the member list in memory.
		return OrgReader.toPageModel(models, page, size);
	}
}
