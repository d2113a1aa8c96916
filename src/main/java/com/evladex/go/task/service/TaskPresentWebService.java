/*
 * Computes task figures over folders the session user can read, grouped by folder, by department
 * member, or for a single member. Every path first collects folders, then turns them into a stream
 * of tasks through tasks(), which applies the date window and an optional issue type. That stream
 * goes to present(), which counts tasks by status type. Folder reads go through listService's
 * readable lookups with the session user, and the class runs read-only.
 */
package com.evladex.go.task.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskPresentModel;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;

/**
 * Figures of the tasks of folders the session user reads, by folder or by member (his assigned
 * tasks), made from startDate to endDate (yyyyMMdd; no end: now), of the issue type if given.
 */
@Service
@Transactional(readOnly = true)
public class TaskPresentWebService {

	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskFolderService folderService;
	@Autowired private SessionContext sessionContext;

	/** The department's folders (and those shared with it, when asked), each with its figures. */
	public List<TaskPresentModel<TaskFolderSimpleModel>> getTaskPresentByFolder(long deptId, String startDate, String endDate, boolean includingSharedFolders) {
		// A folder counts when it belongs to the department or, with includingSharedFolders, when
		// its share circle holds a non-user node whose id is the department's. The issue type is
		// not filtered here.
		return listService.getReadableFolders(sessionContext.getSessionUserId()).stream()
				.filter(folder -> folder.getDeptId() == deptId || (includingSharedFolders && listService.toCircle(folder.getShare()).getNodes().stream()
						.anyMatch(node -> !CircleNodeModel.USER.equals(node.getNodeType()) && Long.valueOf(deptId).equals(node.getNodeId()))))
				.map(folder -> present(folderService.fill(new TaskFolderSimpleModel(), folder), tasks(folder, null, startDate, endDate)))
				.collect(Collectors.toList());
	}

	public TaskPresentModel<TaskFolderSimpleModel> getFolderTaskPresent(long folderId, long issueTypeId, String startDate, String endDate) {
		TaskFolder folder = readable(folderId);
		// issueTypeId is a primitive here, so it is always set and the tasks are always narrowed
		// to that type; the same holds for the member variants below.
		return present(folderService.fill(new TaskFolderSimpleModel(), folder), tasks(folder, issueTypeId, startDate, endDate));
	}

	public List<TaskPresentModel<SimpleUserModel>> getTaskPresentByMember(long deptId, String startDate, String endDate) {
		// Takes only readable folders of the department itself; shared folders are not included
		// here.
		List<TaskFolder> folders = listService.getReadableFolders(sessionContext.getSessionUserId()).stream().filter(folder -> folder.getDeptId() == deptId)
				.collect(Collectors.toList());
		return byMember(deptId, tasks(folders, null, startDate, endDate));
	}

	public List<TaskPresentModel<SimpleUserModel>> getFolderTaskPresentByMember(long deptId, long folderId, long issueTypeId, String startDate, String endDate) {
		return byMember(deptId, tasks(readable(folderId), issueTypeId, startDate, endDate));
	}

	public TaskPresentModel<SimpleUserModel> getMemberTaskPresent(long deptId, long memberId, long folderId, long issueTypeId, String startDate,
			String endDate) {
		// Only tasks whose assignees include memberId are counted.
		return present(folderService.toUser(memberId), tasks(readable(folderId), issueTypeId, startDate, endDate).filter(task -> task.getAssigneeIds().contains(memberId)));
	}

	private TaskFolder readable(long folderId) {
		return listService.getReadableFolder(sessionContext.getSessionUserId(), folderId);
	}

	private List<TaskPresentModel<SimpleUserModel>> byMember(long deptId, Stream<Task> tasks) {
		// The stream is collected once because it is walked again for each member, and a stream
		// can be consumed only once. Every member gets a model, with zeros when nothing is
		// assigned to them.
		List<Task> list = tasks.collect(Collectors.toList());
		return deptMemberRepository.findByDeptId(deptId).stream().map(member -> present(folderService.toUser(member.getUserId()),
				list.stream().filter(task -> task.getAssigneeIds().contains(member.getUserId())))).collect(Collectors.toList());
	}

	private Stream<Task> tasks(TaskFolder folder, Long issueTypeId, String startDate, String endDate) {
		return tasks(Collections.singletonList(folder), issueTypeId, startDate, endDate);
	}

	private Stream<Task> tasks(List<TaskFolder> folders, Long issueTypeId, String startDate, String endDate) {
		Date from = day(startDate);
		// The end day is inclusive: its parsed midnight plus 24 hours is the exclusive bound.
		// startDate is always parsed, while a null endDate leaves no upper bound.
		Date to = endDate == null ? null : new Date(day(endDate).getTime() + 24 * 60 * 60 * 1000L);
		// With no folders, no query is run. A null issueTypeId keeps every type, and creation time
		// must be at or after the start day's midnight.
		return folders.isEmpty() ? Stream.empty()
				: taskRepository.findByFolderIdInOrderByIdDesc(folders.stream().map(TaskFolder::getId).collect(Collectors.toList())).stream()
						.filter(task -> (issueTypeId == null || issueTypeId.equals(task.getIssueTypeId())) && !task.getCreatedAt().before(from)
								&& (to == null || task.getCreatedAt().before(to)));
	}

	private static Date day(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them over. Days start at midnight in the JVM default time zone.
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			throw new InvalidArgumentException("not a day (yyyyMMdd): " + text);
		}
	}

	private <T> TaskPresentModel<T> present(T target, Stream<Task> tasks) {
		TaskPresentModel<T> model = new TaskPresentModel<>(target);
		Date now = new Date();
		tasks.forEach(task -> {
			// Each task costs one status lookup to get its type.
			TaskStatus.StatusType type = taskStatusRepository.findOne(task.getStatusId()).getType();
			model.setTotal(model.getTotal() + 1);
			if (type == TaskStatus.StatusType.READY) {
				model.setReady(model.getReady() + 1);
			} else if (type == TaskStatus.StatusType.PROGRESS) {
				model.setProgress(model.getProgress() + 1);
			} else {
				// Any type other than READY and PROGRESS counts as complete.
				model.setComplete(model.getComplete() + 1);
			}
			// Delayed overlaps the other counts: a task not of COMPLETE type with a past due date
			// is also counted under its state.
			if (type != TaskStatus.StatusType.COMPLETE && task.getDueDate() != null && task.getDueDate().before(now)) {
				model.setDelayed(model.getDelayed() + 1);
			}
		});
		return model;
	}
}
