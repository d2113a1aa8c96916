package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The org chart as jsTree nodes.
 * <p>
 * type "child" (the default) gives the children of the department, or with no department the
 * roots of the companies, opened one level; "mydept" opens the roots down to the user's
 * representative department; "root" gives the roots closed. scope "dept" shows departments only;
 * any other scope shows the members of the opened departments too. The approval variants
 * (reception and reference targets) show the same org chart: the approval module keeps no
 * narrower list of its own.
 */
@Service
@Transactional(readOnly = true)
public class OrgTreeWebService {

	static final String TYPE_MYDEPT = "mydept";
	static final String TYPE_ROOT = "root";
	static final String SCOPE_DEPT = "dept";
	static final String SCOPE_ALL = "all";
	/** Node type of the admin's pseudo-department of users who belong to none. */
	static final String TYPE_UNSPECIFIED = "unspecified";

	@Autowired
	private OrgReader orgReader;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@Autowired
	private SessionContext sessionContext;

	/** The org chart of the given companies, with the extra departments as roots. */
	public List<JsTreeNodeModel> getOrgNodes(Long userId, Long deptId, List<Long> otherDeptIds, List<Long> companyIds, String type, String scope) {
		List<Long> companies = orgReader.checkCompanies(userId, companyIds);
		boolean withMembers = !SCOPE_DEPT.equals(scope);
		if (deptId != null) {
			return getChildNodes(orgReader.getDept(userId, deptId), withMembers);
		}
		List<Department> roots = new ArrayList<>();
		for (Long companyId : companies) {
			roots.addAll(orgReader.getRoots(companyId));
		}
		if (otherDeptIds != null) {
			for (Long otherDeptId : otherDeptIds) {
				Department other = orgReader.getDept(userId, otherDeptId);
				if (roots.stream().noneMatch(root -> root.getId().equals(other.getId()))) {
					roots.add(other);
				}
			}
		}
		if (TYPE_MYDEPT.equals(type)) {
			DeptMember mine = orgReader.getMainMemberships(Collections.singletonList(userId)).get(userId);
			return openTo(roots, mine == null ? Collections.<Department>emptyList() : orgReader.getPath(mine.getDepartment()), withMembers);
		}
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (Department root : roots) {
			JsTreeNodeModel node = orgReader.toDeptNode(root, withMembers);
			if (!TYPE_ROOT.equals(type)) {
				open(node, root, withMembers);
			}
			nodes.add(node);
		}
		return nodes;
	}

	public List<JsTreeNodeModel> getApprOrgNodes(Long userId, Long deptId, List<Long> otherDeptIds, List<Long> companyIds, String type, String scope) {
		return getOrgNodes(userId, deptId, otherDeptIds, companyIds, type, scope);
	}

	/** The org chart of all the companies the user may see. */
	public List<JsTreeNodeModel> getOrgMultiNodes(Long userId, String type, Long deptId, String scope, List<Long> otherDeptIds) {
		return getOrgNodes(userId, deptId, otherDeptIds, null, type, scope);
	}

	public List<JsTreeNodeModel> getApprOrgMultiNodes(Long userId, String type, Long deptId, String scope, List<Long> otherDeptIds) {
		return getOrgMultiNodes(userId, type, deptId, scope, otherDeptIds);
	}

	public List<JsTreeNodeModel> getOrgDeptNodes(SessionUser user, Long deptId, List<Long> companyIds, String scope) {
		return getOrgNodes(user.getId(), deptId, null, companyIds, null, scope);
	}

	public List<JsTreeNodeModel> getApprOrgDeptNodes(SessionUser user, Long deptId, List<Long> companyIds, String scope) {
		return getOrgDeptNodes(user, deptId, companyIds, scope);
	}

	public List<JsTreeNodeModel> getOrgMultiDeptNodes(Long userId, Long deptId, List<Long> companyIds, String scope) {
		return getOrgNodes(userId, deptId, null, null, null, scope);
	}

	public List<JsTreeNodeModel> getApprOrgMultiDeptNodes(Long userId, Long deptId, List<Long> companyIds, String scope) {
		return getOrgMultiDeptNodes(userId, deptId, companyIds, scope);
	}

	/** The whole department tree below the department (or below the companies' roots), all opened. */
	public List<JsTreeNodeModel> getApprOrgDeptTreeNodes(Long userId, Long deptId, List<Long> companyIds, String scope) {
		List<Long> companies = orgReader.checkCompanies(userId, companyIds);
		boolean withMembers = !SCOPE_DEPT.equals(scope);
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		if (deptId != null) {
			Department dept = orgReader.getDept(userId, deptId);
			nodes.add(buildFullTree(dept, orgReader.getChildrenMap(dept.getCompanyId()), withMembers));
			return nodes;
		}
		for (Long companyId : companies) {
			Map<Long, List<Department>> children = orgReader.getChildrenMap(companyId);
			for (Department root : orgReader.getRoots(companyId)) {
				nodes.add(buildFullTree(root, children, withMembers));
			}
		}
		return nodes;
	}

	/**
	 * User nodes of the department (scope "all": with the departments below it), or of the whole
	 * companies when no department is given.
	 */
	public List<JsTreeNodeModel> getOrgUserNodes(Long deptId, List<Long> companyIds, String scope) {
		Long userId = sessionContext.getSessionUserId();
		if (deptId == null) {
			return deptMemberRepository.findUsersInCompanies(orgReader.checkCompanies(userId, companyIds), OrgReader.LISTED).stream().map(orgReader::toUserNode)
					.collect(Collectors.toList());
		}
		Department dept = orgReader.getDept(userId, deptId);
		List<Long> deptIds = SCOPE_ALL.equals(scope)
				? orgReader.getSelfAndDescendants(dept).stream().map(Department::getId).collect(Collectors.toList())
				: Collections.singletonList(dept.getId());
		return orgReader.toUserNodes(orgReader.getMembers(deptIds, dept.getCompanyId()));
	}

	/**
	 * The admin's org chart of the company: the roots come with a node for the users who belong to
	 * no department. With a search term, the departments whose names hold it; with searchDeptId, the
	 * roots opened down to that department.
	 */
	public List<JsTreeNodeModel> getOrgDeptNodesWithUnspecifiedDept(SessionUser user, Long deptId, Long companyId, String type, String scope,
			String search, Long searchDeptId) {
		boolean withMembers = !SCOPE_DEPT.equals(scope);
		if (StringUtil.isNotEmpty(search)) {
			return departmentRepository.findByCompanyIdAndDeletedFalseAndNameContainingIgnoreCaseOrderByNameAsc(companyId, search.trim()).stream()
					.map(dept -> orgReader.toDeptNode(dept, withMembers)).collect(Collectors.toList());
		}
		if (searchDeptId != null) {
			Department target = orgReader.getDept(user.getId(), searchDeptId);
			return openTo(orgReader.getRoots(companyId), orgReader.getPath(target), withMembers);
		}
		List<JsTreeNodeModel> nodes = getOrgNodes(user.getId(), deptId, null, Collections.singletonList(companyId), type, scope);
		if (deptId == null) {
			JsTreeNodeModel unspecified = new JsTreeNodeModel(TYPE_UNSPECIFIED, 0L, messageSourceHelper.getMessage("org.dept.unspecified"));
			unspecified.setCompanyId(companyId);
			long count = deptMemberRepository.countUsersWithoutDept(companyId, OrgReader.LISTED);
			unspecified.setState(count > 0 ? JsTreeNodeModel.STATE_CLOSED : null);
			nodes.add(unspecified);
		}
		return nodes;
	}

	/**
	 * Departments (scope "dept") or users (any other scope) of the companies whose names hold the
	 * keyword; with a department, only within it and the departments below it.
	 */
	public PageModel<NodeSearchModel> getSearchOrgDeptNodes(Long userId, Long deptId, List<Long> companyIds, String scope, boolean withMultiCompany,
			String keyword, Pageable pageable) {
		List<Long> companies = orgReader.checkCompanies(userId, withMultiCompany ? null : companyIds);
		List<Long> deptIds = deptId == null ? null
				: orgReader.getSelfAndDescendants(orgReader.getDept(userId, deptId)).stream().map(Department::getId).collect(Collectors.toList());
		String term = keyword == null ? "" : keyword.trim();
		if (SCOPE_DEPT.equals(scope)) {
			Page<Department> depts = deptIds == null
					? departmentRepository.findByCompanyIdInAndDeletedFalseAndNameContainingIgnoreCase(companies, term, pageable)
					: departmentRepository.findByIdInAndNameContainingIgnoreCase(deptIds, term, pageable);
			return OrgReader.toPageModel(depts, list -> list.stream().map(orgReader::toDeptSearchNode).collect(Collectors.toList()));
		}
		Pageable byName = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), new Sort("name").and(new Sort("id")));
		Page<User> users = deptIds == null
				? deptMemberRepository.findUsersInCompanies(companies, OrgReader.LISTED, OrgReader.likePattern(term), byName)
				: deptMemberRepository.findUsersInDepts(deptIds, OrgReader.LISTED, OrgReader.likePattern(term), byName);
		return OrgReader.toPageModel(users, orgReader::toUserSearchNodes);
	}

	/** The sub-departments of the department, then (withMembers) its members. */
	private List<JsTreeNodeModel> getChildNodes(Department dept, boolean withMembers) {
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (Department child : orgReader.getChildren(dept.getId())) {
			nodes.add(orgReader.toDeptNode(child, withMembers));
		}
		if (withMembers) {
			nodes.addAll(orgReader.toUserNodes(orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId())));
		}
		return nodes;
	}

	private void open(JsTreeNodeModel node, Department dept, boolean withMembers) {
		node.setChildren(getChildNodes(dept, withMembers));
		node.setState(node.getChildren().isEmpty() ? null : JsTreeNodeModel.STATE_OPEN);
	}

	/** The roots, each department on the path opened. */
	private List<JsTreeNodeModel> openTo(List<Department> roots, List<Department> path, boolean withMembers) {
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (Department root : roots) {
			JsTreeNodeModel node = orgReader.toDeptNode(root, withMembers);
			openAlong(node, root, path, withMembers);
			nodes.add(node);
		}
		return nodes;
	}

	private void openAlong(JsTreeNodeModel node, Department dept, List<Department> path, boolean withMembers) {
		if (path.stream().noneMatch(onPath -> onPath.getId().equals(dept.getId()))) {
			return;
		}
		open(node, dept, withMembers);
		for (JsTreeNodeModel child : node.getChildren()) {
			if (JsTreeNodeModel.TYPE_DEPARTMENT.equals(child.getNodeType())) {
				openAlong(child, orgReader.getDept(child.getNodeId()), path, withMembers);
			}
		}
	}

	private JsTreeNodeModel buildFullTree(Department dept, Map<Long, List<Department>> children, boolean withMembers) {
		JsTreeNodeModel node = orgReader.toDeptNode(dept, withMembers);
		for (Department child : children.getOrDefault(dept.getId(), Collections.emptyList())) {
			node.getChildren().add(buildFullTree(child, children, withMembers));
		}
		if (withMembers) {
			node.getChildren().addAll(orgReader.toUserNodes(orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId())));
		}
		node.setState(node.getChildren().isEmpty() ? null : JsTreeNodeModel.STATE_OPEN);
		return node;
	}
}
