/*
 * Decides a user's rights on task folders, and converts share circles between JSON and
 * CircleModel. canRead, canWrite and canManage combine several sources: department membership from
 * ACLBoardService, the folder's share circle and viewer list, its creator, department heads, and
 * company admins. The get...Folder methods load a folder and throw NotFoundException or
 * UnauthorizedException when a check fails. Other task services call them before reads and
 * changes, so a change to a rule here changes access wherever they are called. Runs in read-only
 * transactions.
 */
package com.evladex.go.task.service;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CircleModel;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.repository.TaskFolderRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Who reads, writes and manages task folders: the members of its department and of its share
 * circle write it while it is not stopped; its company reads a public one, its viewers read it;
 * its creator, the heads of its department and the site admins manage it.
 */
@Service
@Transactional(readOnly = true)
public class TaskFolderListService {

	@Autowired private TaskFolderRepository taskFolderRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private ACLBoardService aclBoardService;
	@Autowired private UserService userService;
	@Autowired private OrgReader orgReader;
	@Autowired private ObjectMapper objectMapper;

	/**
	 * Returns the ids of the folders that getReadableFolders returns, in the same order.
	 */
	public List<Long> getAccessableAllFolders(Long userId) {
		return getReadableFolders(userId).stream().map(TaskFolder::getId).collect(Collectors.toList());
	}

	/**
	 * Only folders of the user's own company are tested, each with canRead, in sort order and then
	 * id.
	 */
	public List<TaskFolder> getReadableFolders(Long userId) {
		return taskFolderRepository.findByCompanyIdOrderBySortOrderAscIdAsc(userService.get(userId).getCompanyId()).stream()
				.filter(folder -> canRead(userId, folder)).collect(Collectors.toList());
	}

	public boolean canRead(Long userId, TaskFolder folder) {
		// A user may read if any one of these holds: member, listed viewer, manager, or same
		// company while the folder is public. For example, a user of another company who is none
		// of the first three is refused even on a public folder.
		return isMember(userId, folder) || folder.getViewerIds().contains(userId) || canManage(userId, folder)
				|| (folder.isPublicFlag() && userService.get(userId).getCompanyId().equals(folder.getCompanyId()));
	}

	public boolean canWrite(Long userId, TaskFolder folder) {
		// Nobody writes to a stopped folder (closedAt set), managers included. Viewers and public
		// readers never write.
		return folder.getClosedAt() == null && (isMember(userId, folder) || canManage(userId, folder));
	}

	public boolean canManage(Long userId, TaskFolder folder) {
		User user = userService.get(userId);
		// Being head of the folder's department means having a DeptMember row for that department
		// marked master; with no row, the user is not a head.
		DeptMember member = deptMemberRepository.findByDeptIdAndUserId(folder.getDeptId(), userId);
		// Admins count only within the folder's company, while the creator manages the folder in
		// any case.
		return userId.equals(folder.getCreatorId()) || (member != null && member.isMaster())
				|| (user.getCompanyId().equals(folder.getCompanyId()) && userService.isAdmin(user));
	}

	private boolean isMember(Long userId, TaskFolder folder) {
		// Membership comes either from the user's departments or from the share circle. The share
		// JSON is parsed on every call.
		return aclBoardService.getDeptIds(userId).contains(folder.getDeptId()) || inCircle(userId, toCircle(folder.getShare()));
	}

	/** Whether the circle holds the user: his company, one of his departments (or one above, as a subdepartment), or him. */
	public boolean inCircle(Long userId, CircleModel circle) {
		Long companyId = userService.get(userId).getCompanyId();
		// Only live memberships count. They are loaded once before the loop and reused for every
		// node.
		List<DeptMember> members = deptMemberRepository.findLiveByUserId(userId);
		for (CircleNodeModel node : circle.getNodes()) {
			String type = node.getNodeType();
			// Each node is tested by its type. USER matches the user id, COMPANY matches his
			// company, and any other type matches his departments. SUBDEPARTMENT also matches a
			// department on the path of one of his departments. For example, a SUBDEPARTMENT node
			// for department 10 matches a member of department 12 whose path holds 10. The first
			// match returns true; an empty circle gives false.
			if (CircleNodeModel.USER.equals(type) ? userId.equals(node.getNodeId())
					: CircleNodeModel.COMPANY.equals(type) ? companyId.equals(node.getNodeId())
					: members.stream().anyMatch(member -> member.getDeptId().equals(node.getNodeId()) || (CircleNodeModel.SUBDEPARTMENT.equals(type)
							&& orgReader.getPath(member.getDepartment()).stream().anyMatch(dept -> dept.getId().equals(node.getNodeId()))))) {
				return true;
			}
		}
		return false;
	}

	public TaskFolder getFolder(Long folderId) {
		// A null id counts as not found instead of being passed to findOne.
		TaskFolder folder = folderId == null ? null : taskFolderRepository.findOne(folderId);
		if (folder == null) {
			throw new NotFoundException("task folder not found: " + folderId);
		}
		return folder;
	}

	/**
	 * Checks existence, then read access. A folder the user cannot read gives
	 * UnauthorizedException, not NotFoundException.
	 */
	public TaskFolder getReadableFolder(Long userId, Long folderId) {
		TaskFolder folder = getFolder(folderId);
		if (!canRead(userId, folder)) {
			throw new UnauthorizedException("may not read task folder " + folderId);
		}
		return folder;
	}

	/** A folder the user writes; a stopped one takes nothing new (InvalidArgumentException). */
	public TaskFolder getWritableFolder(Long userId, Long folderId) {
		// Checks run in this order: exists, readable, not stopped, writable. So a reader of a
		// stopped folder gets InvalidArgumentException, and a non-reader gets
		// UnauthorizedException even when the folder is stopped.
		TaskFolder folder = getReadableFolder(userId, folderId);
		if (folder.getClosedAt() != null) {
			throw new InvalidArgumentException("task folder " + folderId + " is stopped");
		}
		// Reached only while the folder is open, so canWrite here depends on membership or
		// management.
		if (!canWrite(userId, folder)) {
			throw new UnauthorizedException("may not write task folder " + folderId);
		}
		return folder;
	}

	/**
	 * Needs no read check first; canManage alone decides.
	 */
	public TaskFolder getManageableFolder(Long userId, Long folderId) {
		TaskFolder folder = getFolder(folderId);
		if (!canManage(userId, folder)) {
			throw new UnauthorizedException("may not manage task folder " + folderId);
		}
		return folder;
	}

	public CircleModel toCircle(String json) {
		try {
			// Empty text gives an empty circle, and unreadable JSON becomes IllegalStateException.
			return StringUtil.isEmpty(json) ? new CircleModel() : objectMapper.readValue(json, CircleModel.class);
		} catch (IOException e) {
			throw new IllegalStateException("circle not read: " + json, e);
		}
	}

	public String toJson(CircleModel circle) {
		try {
			// A null circle is written as an empty one, so toCircle reads it back as empty.
			return objectMapper.writeValueAsString(circle == null ? new CircleModel() : circle);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
