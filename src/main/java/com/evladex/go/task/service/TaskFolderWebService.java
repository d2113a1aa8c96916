/*
 * Serves task folder requests for the session user, whose id is read from SessionContext on each
 * call through actorId(). Writes go through apply(), which validates the model and resolves its
 * issue types against the folder's company before saving. Reads turn folders into models through
 * folderService.fill. Rights on single folders come from listService's readable and manageable
 * lookups, and department-level calls first pass getDept, which keeps the department within the
 * session company. Folders and a department's separators share one sortOrder sequence, so
 * department lists merge the two by that number, while favourites keep their own per-user
 * sortOrder.
 */
package com.evladex.go.task.service;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SeparableModel;
import com.evladex.go.core.domain.model.SeparatorModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskFolder;
import com.evladex.go.task.domain.TaskFolderFavorite;
import com.evladex.go.task.domain.TaskFolderSeparator;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.model.TaskDepartmentModel;
import com.evladex.go.task.model.TaskFieldModel;
import com.evladex.go.task.model.TaskFolderModel;
import com.evladex.go.task.model.TaskFolderPresentModel;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskIssueTypeModel;
import com.evladex.go.task.model.TaskUsagePresentModel;
import com.evladex.go.task.repository.TaskFolderFavoriteRepository;
import com.evladex.go.task.repository.TaskFolderRepository;
import com.evladex.go.task.repository.TaskFolderSeparatorRepository;
import com.evladex.go.task.repository.TaskIssueTypeRepository;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.repository.TaskStatusRepository;

/**
 * Task folders for the session user: members of a department make its folders (while the company
 * lets users make folders, or they head it), their managers change, stop, move and delete them;
 * the department lists with their separators, public and shared folders, favourites and figures;
 * the admin's lists.
 */
@Service
@Transactional
public class TaskFolderWebService {

	@Autowired private TaskFolderRepository taskFolderRepository;
	@Autowired private TaskFolderSeparatorRepository taskFolderSeparatorRepository;
	@Autowired private TaskFolderFavoriteRepository taskFolderFavoriteRepository;
	@Autowired private TaskIssueTypeRepository taskIssueTypeRepository;
	@Autowired private TaskStatusRepository taskStatusRepository;
	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskFolderService folderService;
	@Autowired private TaskIssueTypeWebService issueTypeWebService;
	@Autowired private TaskService taskService;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private ACLBoardService aclBoardService;
	@Autowired private CompanyConfigManager companyConfigManager;
	@Autowired private OrgReader orgReader;
	@Autowired private UserService userService;
	@Autowired private SessionContext sessionContext;

	/**
	 * Read on every call rather than stored, because this Spring service is a singleton shared by
	 * all requests.
	 */
	private Long actorId() {
		return sessionContext.getSessionUserId();
	}

	public TaskFolderModel create(Long deptId, TaskFolderModel model) {
		User user = userService.get(actorId());
		Department dept = getDept(deptId);
		DeptMember member = deptMemberRepository.findByDeptIdAndUserId(deptId, user.getId());
		boolean admin = userService.isAdmin(user);
		// Admins always pass. Anyone else needs a membership in this department and either the
		// master flag or a true TASK_FOLDER_CREATE config for their own company, so a non-member
		// is refused whatever the config says.
		if (!admin && (member == null || !(member.isMaster() || (Boolean) companyConfigManager.getConfig(user.getCompanyId(), DefinedCompanyConfig.TASK_FOLDER_CREATE)))) {
			throw new UnauthorizedException("may not make folders of department " + deptId);
		}
		TaskFolder folder = new TaskFolder();
		folder.setCompanyId(dept.getCompanyId());
		folder.setDeptId(deptId);
		folder.setCreatorId(user.getId());
		// Appends at the end: with three folders already in the department, the new one gets
		// sortOrder 3. Separators are not counted here.
		folder.setSortOrder(taskFolderRepository.findByDeptIdOrderBySortOrderAscIdAsc(deptId).size());
		return apply(folder, model);
	}

	public TaskFolderModel save(TaskFolderModel model) {
		// The stored folder is looked up by the model's id through the manageable-folder lookup,
		// then overwritten field by field from the model.
		return apply(listService.getManageableFolder(actorId(), model.getId()), model);
	}

	private TaskFolderModel apply(TaskFolder folder, TaskFolderModel model) {
		// Rejects a null, empty or whitespace-only name and an empty type list before anything on
		// the folder is changed.
		if (StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty() || model.getTypes().isEmpty()) {
			throw new InvalidArgumentException("a folder needs a name and issue types");
		}
		folder.setName(model.getName().trim());
		folder.setDescription(model.getDescription());
		folder.setPublicFlag(model.isPublicFlag());
		// The type list is replaced, not merged. Each id is resolved with the folder's company, so
		// an unknown id or one of another company ends in NotFoundException from getIssueType.
		folder.getIssueTypeIds().clear();
		for (TaskIssueTypeModel type : model.getTypes()) {
			folder.getIssueTypeIds().add(issueTypeWebService.getIssueType(folder.getCompanyId(), type.getId()).getId());
		}
		// The share model is stored as JSON text through listService.toJson, and getFolderCircle
		// reads it back with toCircle.
		folder.setShare(listService.toJson(model.getShare()));
		return toModel(taskFolderRepository.save(folder));
	}

	private TaskFolderModel toModel(TaskFolder folder) {
		// The description is set here on top of what fill copies; the simple model below does not
		// get it.
		TaskFolderModel model = folderService.fill(new TaskFolderModel(), folder);
		model.setDescription(folder.getDescription());
		return model;
	}

	private TaskFolderSimpleModel toSimpleModel(TaskFolder folder) {
		return folderService.fill(new TaskFolderSimpleModel(), folder);
	}

	public TaskFolderModel getFolder(long folderId) {
		return toModel(listService.getReadableFolder(actorId(), folderId));
	}

	public void delete(long folderId) {
		TaskFolder folder = listService.getManageableFolder(actorId(), folderId);
		// Tasks go first, newest id first, each through taskService.deleteTask. Then every user's
		// favourites of the folder go, and the folder itself goes last.
		taskRepository.findByFolderIdOrderByIdDesc(folderId).forEach(taskService::deleteTask);
		taskFolderFavoriteRepository.deleteByFolderId(folderId);
		taskFolderRepository.delete(folder);
	}

	/**
	 * Each id runs the full delete with its own manage lookup. An exception on one id stops the
	 * loop, and the later ids are not reached.
	 */
	public void deleteFolders(long[] folderIds) {
		for (long folderId : folderIds) {
			delete(folderId);
		}
	}

	/**
	 * Stopping stamps closedAt with the current time. The lists below treat a folder with closedAt
	 * set as stopped and one with null as alive.
	 */
	public void stopFolders(long[] folderIds) {
		close(folderIds, new Date());
	}

	public void restartFolders(long[] folderIds) {
		close(folderIds, null);
	}

	/**
	 * No save is called: the setter changes each looked-up folder within the transaction opened
	 * for the public call.
	 */
	private void close(long[] folderIds, Date closedAt) {
		for (long folderId : folderIds) {
			listService.getManageableFolder(actorId(), folderId).setClosedAt(closedAt);
		}
	}

	/**
	 * Moved folders are appended after the target's current folders, in the given order. With five
	 * folders already in the target, two moved folders get 5 and 6. The target must pass getDept,
	 * and each folder must pass the manage lookup.
	 */
	public void transferFolders(long deptId, List<Long> folderIds) {
		getDept(deptId);
		int order = taskFolderRepository.findByDeptIdOrderBySortOrderAscIdAsc(deptId).size();
		for (Long folderId : folderIds) {
			TaskFolder folder = listService.getManageableFolder(actorId(), folderId);
			folder.setDeptId(deptId);
			folder.setSortOrder(order++);
		}
	}

	private Department getDept(Long deptId) {
		// A null id is refused without a query.
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		// A deleted department, or one of a company other than the session's, is reported as not
		// found, the same as a missing one.
		if (dept == null || dept.isDeleted() || !dept.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundException("department not found: " + deptId);
		}
		return dept;
	}

	public List<TaskFieldModel> getPredefinedTaskFields() {
		List<TaskFieldModel> fields = new ArrayList<>();
		// One field per TaskAttribute constant, in declaration order, named by the constant's
		// name.
		for (Task.TaskAttribute attribute : Task.TaskAttribute.values()) {
			fields.add(new TaskFieldModel(attribute.name(), attribute.getType()));
		}
		return fields;
	}

	public List<SimpleDeptModel> getAccessableDepartments() {
		// The departments are those aclBoardService gives for the user, loaded in one findAll and
		// turned into simple models.
		return departmentRepository.findAll(aclBoardService.getDeptIds(actorId())).stream().map(orgReader::toSimpleDept).collect(Collectors.toList());
	}

	public List<TaskDepartmentModel> getAccessableDepartmentFolders() {
		// Each department id goes through getDepartmentFolders, so its getDept check and its
		// closed and read filters apply to each.
		return aclBoardService.getDeptIds(actorId()).stream().map(this::getDepartmentFolders).collect(Collectors.toList());
	}

	/** The department's folders alive that the user reads, and its separators, in their order. */
	public TaskDepartmentModel getDepartmentFolders(long deptId) {
		TaskDepartmentModel model = toDepartmentModel(getDept(deptId));
		List<SimpleEntry<Integer, SeparableModel>> nodes = new ArrayList<>();
		// Folders and separators are paired with their sortOrder so the two lists can be merged
		// into one.
		for (TaskFolder folder : liveReadable(deptId)) {
			nodes.add(new SimpleEntry<>(folder.getSortOrder(), toSimpleModel(folder)));
		}
		for (TaskFolderSeparator separator : taskFolderSeparatorRepository.findByDeptId(deptId)) {
			SeparatorModel node = new SeparatorModel();
			node.setId(separator.getId());
			node.setName(separator.getName());
			nodes.add(new SimpleEntry<>(separator.getSortOrder(), node));
		}
		// List.sort is stable. On an equal sortOrder, folders stay ahead of separators because
		// they were added first, and folders keep the repository's id order. A folder and a
		// separator both at 2 list the folder first.
		nodes.sort(Map.Entry.comparingByKey());
		nodes.forEach(node -> model.getFolders().add(node.getValue()));
		return model;
	}

	private TaskDepartmentModel toDepartmentModel(Department dept) {
		TaskDepartmentModel model = new TaskDepartmentModel();
		model.setDeptId(dept.getId());
		model.setDeptName(dept.getName());
		return model;
	}

	/**
	 * The repository orders by sortOrder, then id. Closed folders are dropped, and so are those
	 * that listService.canRead refuses for the user.
	 */
	private List<TaskFolder> liveReadable(Long deptId) {
		return taskFolderRepository.findByDeptIdOrderBySortOrderAscIdAsc(deptId).stream()
				.filter(folder -> folder.getClosedAt() == null && listService.canRead(actorId(), folder)).collect(Collectors.toList());
	}

	public List<TaskFolderSimpleModel> getAccessableFolders(long deptId) {
		return liveReadable(deptId).stream().map(this::toSimpleModel).collect(Collectors.toList());
	}

	/** The folders alive of other departments that the user reads (public, shared with him, or his to view), by department. */
	public List<TaskDepartmentModel> getPublicFolders() {
		List<Long> deptIds = aclBoardService.getDeptIds(actorId());
		Map<Long, TaskDepartmentModel> models = new LinkedHashMap<>();
		for (TaskFolder folder : listService.getReadableFolders(actorId())) {
			// Keeps only open folders outside the user's own departments; folders of his own
			// departments are listed by getDepartmentFolders.
			if (folder.getClosedAt() == null && !deptIds.contains(folder.getDeptId())) {
				// The LinkedHashMap keeps departments in the order their first folder appears in
				// getReadableFolders. Each department is loaded once per id.
				models.computeIfAbsent(folder.getDeptId(), deptId -> toDepartmentModel(departmentRepository.findOne(deptId))).getFolders()
						.add(toSimpleModel(folder));
			}
		}
		return new ArrayList<>(models.values());
	}

	/** Orders the department's folders and separators as listed; new separators are made, those left out removed. */
	public void alignSeparationNodes(long deptId, List<SeparableModel> nodes) {
		getDept(deptId);
		// Members of the department and admins may reorder. getDept runs first, so an unknown or
		// foreign department is reported as not found before the rights check.
		if (!aclBoardService.getDeptIds(actorId()).contains(deptId) && !userService.isAdmin(userService.get(actorId()))) {
			throw new UnauthorizedException("not a member of department " + deptId);
		}
		Set<Long> kept = new LinkedHashSet<>();
		// The list position becomes sortOrder for folders and separators alike, so both share one
		// sequence starting from 0.
		for (int order = 0; order < nodes.size(); order++) {
			SeparableModel node = nodes.get(order);
			if (node instanceof SeparatorModel) {
				// A separator with no id is new. One with an id must exist and belong to this
				// department.
				TaskFolderSeparator separator = node.getId() == null ? new TaskFolderSeparator() : taskFolderSeparatorRepository.findOne(node.getId());
				if (separator == null || (node.getId() != null && !Long.valueOf(deptId).equals(separator.getDeptId()))) {
					throw new InvalidArgumentException("separator " + node.getId() + " is not of department " + deptId);
				}
				separator.setDeptId(deptId);
				separator.setName(((SeparatorModel) node).getName());
				separator.setSortOrder(order);
				// Saved ids are kept so the cleanup below can tell which separators the list still
				// holds.
				kept.add(taskFolderSeparatorRepository.save(separator).getId());
			} else {
				TaskFolder folder = listService.getFolder(node.getId());
				// A folder of another department stops the call with InvalidArgumentException.
				// Folders left out of the list keep their old sortOrder.
				if (folder.getDeptId() != deptId) {
					throw new InvalidArgumentException("task folder " + node.getId() + " is not of department " + deptId);
				}
				folder.setSortOrder(order);
			}
		}
		// Every separator of the department that is not in the list is deleted. An empty list
		// therefore removes them all while leaving folder orders untouched.
		taskFolderSeparatorRepository.findByDeptId(deptId).stream().filter(separator -> !kept.contains(separator.getId()))
				.forEach(taskFolderSeparatorRepository::delete);
	}

	public PageModel<TaskFolderSimpleModel> getStoppedFolders(int page, int size, String sort, String direction) {
		List<Long> deptIds = aclBoardService.getDeptIds(actorId());
		// Stopped folders are the reverse of the department lists: closedAt is set and the
		// department is among the user's own. The result is sorted and paged by ModelSorter.
		return ModelSorter.page(listService.getReadableFolders(actorId()).stream()
				.filter(folder -> folder.getClosedAt() != null && deptIds.contains(folder.getDeptId())).map(this::toSimpleModel)
				.collect(Collectors.toList()), page, size, sort, direction);
	}

	/** The folders of the departments below the user's (or of the one given of those), by state. */
	public PageModel<TaskFolderSimpleModel> getSubDepartmentsFolders(int page, int size, String sort, String direction, Long subDeptId,
			TaskFolderService.FolderStatus status) {
		Set<Long> below = new LinkedHashSet<>();
		// Collects every department under each of the user's departments. Each department itself
		// is left out, but not one of his departments that lies under another of them.
		for (Long deptId : aclBoardService.getDeptIds(actorId())) {
			orgReader.getSelfAndDescendants(departmentRepository.findOne(deptId)).stream().filter(dept -> !dept.getId().equals(deptId))
					.forEach(dept -> below.add(dept.getId()));
		}
		// subDeptId narrows the set to that one department only if it is already in it. With the
		// user's department having children 2 and 3, subDeptId 3 gives {3}, while subDeptId 9
		// gives an empty set and an empty page.
		if (subDeptId != null) {
			below.retainAll(Collections.singleton(subDeptId));
		}
		// All company folders are loaded and filtered in memory, by department and by
		// status.matches.
		return ModelSorter.page(taskFolderRepository.findByCompanyIdOrderBySortOrderAscIdAsc(sessionContext.getSessionCompanyId()).stream()
				.filter(folder -> below.contains(folder.getDeptId()) && status.matches(folder)).map(this::toSimpleModel)
				.collect(Collectors.toList()), page, size, sort, direction);
	}

	public PageModel<CircleNodeModel> getFolderCircle(long folderId, int page, int size) {
		TaskFolder folder = listService.getReadableFolder(actorId(), folderId);
		// The folder's stored share JSON is read back into a circle, named by folderService, and
		// its nodes are paged.
		return OrgReader.toPageModel(folderService.named(listService.toCircle(folder.getShare())).getNodes(), page, size);
	}

	public List<TaskFolderSimpleModel> getFavoriteFolders() {
		// Kept in the user's favourite order. Favourites of folders the user can no longer read
		// are skipped in the list but stay stored.
		return taskFolderFavoriteRepository.findByUserIdOrderBySortOrderAsc(actorId()).stream().map(favorite -> taskFolderRepository.findOne(favorite.getFolderId()))
				.filter(folder -> listService.canRead(actorId(), folder)).map(this::toSimpleModel).collect(Collectors.toList());
	}

	public void alignFavoriteFolders(List<TaskFolderSimpleModel> models) {
		// The list position becomes the favourite's sortOrder. Each id must be one of the user's
		// favourites or NotFoundException is thrown, and favourites left out keep their old order.
		for (int order = 0; order < models.size(); order++) {
			getFavorite(models.get(order).getId()).setSortOrder(order);
		}
	}

	public void addFavorite(long folderId) {
		// Called only for its check that the user can read the folder.
		listService.getReadableFolder(actorId(), folderId);
		if (taskFolderFavoriteRepository.findByUserIdAndFolderId(actorId(), folderId) != null) {
			throw new InvalidArgumentException("task folder " + folderId + " is a favourite already");
		}
		TaskFolderFavorite favorite = new TaskFolderFavorite();
		favorite.setUserId(actorId());
		favorite.setFolderId(folderId);
		// Appends at the end of the user's favourites: with four favourites, the new one gets
		// sortOrder 4.
		favorite.setSortOrder(taskFolderFavoriteRepository.findByUserIdOrderBySortOrderAsc(actorId()).size());
		taskFolderFavoriteRepository.save(favorite);
	}

	public void removeFavorite(long folderId) {
		taskFolderFavoriteRepository.delete(getFavorite(folderId));
	}

	private TaskFolderFavorite getFavorite(Long folderId) {
		// Looked up by both user and folder, so one user never reaches another user's favourite.
		TaskFolderFavorite favorite = taskFolderFavoriteRepository.findByUserIdAndFolderId(actorId(), folderId);
		if (favorite == null) {
			throw new NotFoundException("task folder " + folderId + " is not a favourite");
		}
		return favorite;
	}

	public TaskFolderPresentModel getFolderPresent() {
		return count(new TaskFolderPresentModel(), listService.getReadableFolders(actorId()));
	}

	/**
	 * Shared by both figure calls. Each folder counts as open or stopped by closedAt, and its
	 * tasks are added with one count query per folder. Three folders, one of them stopped, holding
	 * 2, 0 and 5 tasks add folderCount 2, stoppedFolderCount 1 and taskCount 7 to what the model
	 * held.
	 */
	private <M extends TaskFolderPresentModel> M count(M model, List<TaskFolder> folders) {
		for (TaskFolder folder : folders) {
			if (folder.getClosedAt() == null) {
				model.setFolderCount(model.getFolderCount() + 1);
			} else {
				model.setStoppedFolderCount(model.getStoppedFolderCount() + 1);
			}
			model.setTaskCount(model.getTaskCount() + taskRepository.countByFolderId(folder.getId()));
		}
		return model;
	}

	public List<TaskStatus> getTaskStatuesByFolderIds(List<Long> folderIds) {
		// The LinkedHashSet merges issue types shared by several folders, so their statuses come
		// once. Each folder must be readable.
		Set<Long> typeIds = new LinkedHashSet<>();
		for (Long folderId : folderIds) {
			typeIds.addAll(listService.getReadableFolder(actorId(), folderId).getIssueTypeIds());
		}
		// With no folders, or no types among them, no query is run and an empty list is returned.
		return typeIds.isEmpty() ? Collections.emptyList() : taskStatusRepository.findByIssueTypeIdInOrderBySortOrderAsc(typeIds);
	}

	public TaskUsagePresentModel getTaskUsagePresent() {
		Long companyId = sessionContext.getSessionCompanyId();
		// These figures cover every folder of the company, not only those the user reads.
		List<TaskFolder> folders = taskFolderRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId);
		TaskUsagePresentModel model = count(new TaskUsagePresentModel(), folders);
		// Attachment size is summed folder by folder through folderService.
		folders.forEach(folder -> model.setAttachSize(model.getAttachSize() + folderService.getAttachSize(folder)));
		model.setIssueTypeCount(taskIssueTypeRepository.findByCompanyIdOrderByIdAsc(companyId).size());
		return model;
	}

	public PageModel<TaskFolderSimpleModel> getCompanyFolders(int page, int size, String sort, String direction,
			TaskFolderService.FolderSearchKeywordType keywordType, String keyword) {
		// The keyword is matched, ignoring case, against the department name when keywordType is
		// DEPARTMENT and against the folder name otherwise. An empty keyword keeps all folders.
		List<TaskFolderSimpleModel> models = taskFolderRepository.findByCompanyIdOrderBySortOrderAscIdAsc(sessionContext.getSessionCompanyId()).stream()
				.map(this::toSimpleModel).filter(model -> StringUtil.isEmpty(keyword) || StringUtil.containsIgnoreCase(
						keywordType == TaskFolderService.FolderSearchKeywordType.DEPARTMENT ? model.getDepartmentName() : model.getName(), keyword))
				.collect(Collectors.toList());
		return ModelSorter.page(models, page, size, sort, direction);
	}

	public PageModel<TaskFolderSimpleModel> getFoldersByDept(int page, int size, String sort, String direction, long deptId,
			TaskFolderService.FolderStatus status) {
		// The session company check makes a department of another company yield an empty page
		// rather than an error.
		return ModelSorter.page(taskFolderRepository.findByDeptIdOrderBySortOrderAscIdAsc(deptId).stream()
				.filter(folder -> folder.getCompanyId().equals(sessionContext.getSessionCompanyId()) && status.matches(folder))
				.map(this::toSimpleModel).collect(Collectors.toList()), page, size, sort, direction);
	}
}
