/*
 * Reads departments, memberships, duty codes, company settings and users through repositories, and
 * turns them into the tree, search, member and page models that other services return. Company
 * access comes from the user's integrated accounts: checkCompanies validates requested ids against
 * that list, and getDept(userId, deptId) adds this check to the not-deleted check. Member order
 * comes from the company's ORG setting, mapped to a Sort through the static MEMBER_SORTS table,
 * and getMembers applies it together with the LISTED statuses. Each model list resolves duty names
 * in one batch through getDutyNames before its models are built.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.DeptOrderConfigModel;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;

/**
 * Reads the org chart for the department and tree services: departments, their members, the
 * companies a user may see, and the models they are shown as.
 */
@Component
@Transactional(readOnly = true)
public class OrgReader {

	/** Accounts shown in the org chart: in use or dormant, not stopped or deleted. */
	public static final Set<User.Status> LISTED = Collections.unmodifiableSet(EnumSet.of(User.Status.ONLINE, User.Status.SLEEP));

	/** The company setting (ORG type) naming how members are ordered. */
	static final String MEMBER_ORDER = "member_order";

	/**
	 * The keys are the only member orders a company can get; getMemberOrder falls back to
	 * SORT_ORDER for any other stored value, so an order missing here can never be selected. The
	 * map is filled only in the static block and is never handed out.
	 */
	private static final Map<String, Sort> MEMBER_SORTS = new HashMap<>();

	static {
		// Ties on sortOrder, and on employee number below, are broken by user name, so members
		// with equal values still come back in a fixed order. The property paths are passed to the
		// repository query as written.
		MEMBER_SORTS.put(DeptOrderConfigModel.SORT_ORDER, new Sort("sortOrder").and(new Sort("u.name")));
		MEMBER_SORTS.put("name", new Sort("u.name"));
		MEMBER_SORTS.put("employeeNumber", new Sort("u.employeeNumber").and(new Sort("u.name")));
	}

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private UserIntegrationService userIntegrationService;

	@Autowired
	private UserRepository userRepository;

	/** The companies the user may see: his own and those of his integrated accounts. */
	public List<Long> getAccessibleCompanyIds(Long userId) {
		// The ids keep the order in which getCompaniesOfIntegrated returns the companies, and
		// duplicates are not removed here.
		return userIntegrationService.getCompaniesOfIntegrated(userId).stream().map(Company::getId).collect(Collectors.toList());
	}

	/** The given companies (or all the accessible ones when none is given), each accessible to the user. */
	public List<Long> checkCompanies(Long userId, Collection<Long> companyIds) {
		List<Long> accessible = getAccessibleCompanyIds(userId);
		// Null or empty means every accessible company, so callers asking for nothing in
		// particular get the full list rather than an empty one.
		if (companyIds == null || companyIds.isEmpty()) {
			return accessible;
		}
		// One company outside the accessible list rejects the whole request with
		// UnauthorizedException before anything is returned.
		for (Long companyId : companyIds) {
			if (!accessible.contains(companyId)) {
				throw new UnauthorizedException("company not accessible: " + companyId);
			}
		}
		// Duplicates are dropped while the caller's first-seen order is kept, e.g. [3, 1, 3] gives
		// [3, 1].
		return new ArrayList<>(new LinkedHashSet<>(companyIds));
	}

	/** A department not deleted, else NotFoundDepartmentException. */
	public Department getDept(Long deptId) {
		// A null id counts as not found instead of reaching findOne.
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		// Soft-deleted departments count as missing, so callers of either getDept never receive
		// one.
		if (dept == null || dept.isDeleted()) {
			throw new NotFoundDepartmentException("department not found: " + deptId);
		}
		return dept;
	}

	/** A department the user may see. */
	public Department getDept(Long userId, Long deptId) {
		Department dept = getDept(deptId);
		// Only the exception matters here; the list checkCompanies returns is discarded.
		checkCompanies(userId, Collections.singletonList(dept.getCompanyId()));
		return dept;
	}

	/** The first root department of the company. */
	public Department getRoot(Long companyId) {
		// Roots are the company's departments without a parent; when there are several, the first
		// by sortOrder and then name is returned.
		List<Department> roots = departmentRepository.findByCompanyIdAndParentIdIsNullAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
		if (roots.isEmpty()) {
			throw new NotFoundDepartmentException("no root department in company " + companyId);
		}
		return roots.get(0);
	}

	public List<Department> getRoots(Long companyId) {
		return departmentRepository.findByCompanyIdAndParentIdIsNullAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
	}

	public List<Department> getChildren(Long deptId) {
		return departmentRepository.findByParentIdAndDeletedFalseOrderBySortOrderAscNameAsc(deptId);
	}

	/** The company's departments (not deleted) by parent id, each list in order. */
	public Map<Long, List<Department>> getChildrenMap(Long companyId) {
		Map<Long, List<Department>> map = new HashMap<>();
		for (Department dept : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
			// Root departments are stored under the null key, which HashMap allows, so get(null)
			// on the result gives the company's roots.
			map.computeIfAbsent(dept.getParentId(), key -> new ArrayList<>()).add(dept);
		}
		return map;
	}

	/** The department and all the departments below it, depth first. */
	public List<Department> getSelfAndDescendants(Department dept) {
		// One query loads every department of the company, so the recursive walk below makes no
		// further reads whatever the depth.
		Map<Long, List<Department>> children = getChildrenMap(dept.getCompanyId());
		List<Department> result = new ArrayList<>();
		collect(dept, children, result);
		return result;
	}

	private void collect(Department dept, Map<Long, List<Department>> children, List<Department> result) {
		// Each parent is added before its children, e.g. A with children B (which has child C) and
		// D yields A, B, C, D.
		result.add(dept);
		for (Department child : children.getOrDefault(dept.getId(), Collections.emptyList())) {
			collect(child, children, result);
		}
	}

	/** The departments from the root down to the given one, both included. */
	public List<Department> getPath(Department dept) {
		List<Department> path = new ArrayList<>();
		Set<Long> seen = new LinkedHashSet<>();
		// The seen set ends the walk if parent ids ever loop back to a department already on the
		// path. Parents are loaded by findOne without a deleted check, and a parent id that finds
		// nothing ends the path at that point.
		for (Department current = dept; current != null && seen.add(current.getId());
				current = current.getParentId() == null ? null : departmentRepository.findOne(current.getParentId())) {
			// Inserting at index 0 turns the upward walk into root-first order: walking C, B, A
			// gives [A, B, C].
			path.add(0, current);
		}
		return path;
	}

	/** The company's order of department members. */
	public String getMemberOrder(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.ORG, MEMBER_ORDER);
		// A missing setting or a value that is not a key of MEMBER_SORTS falls back to SORT_ORDER,
		// so getMemberSort always finds a Sort.
		return config == null || !MEMBER_SORTS.containsKey(config.getConfigValue()) ? DeptOrderConfigModel.SORT_ORDER : config.getConfigValue();
	}

	/** Whether the company may order members so ("sortOrder", "name", "employeeNumber"). */
	public static boolean isMemberOrder(String order) {
		return order != null && MEMBER_SORTS.containsKey(order);
	}

	public Sort getMemberSort(Long companyId) {
		return MEMBER_SORTS.get(getMemberOrder(companyId));
	}

	/** The listed members of the departments, in the company's member order. */
	public List<DeptMember> getMembers(Collection<Long> deptIds, Long companyId) {
		// An empty collection returns at once without a query.
		if (deptIds.isEmpty()) {
			return new ArrayList<>();
		}
		return deptMemberRepository.findByDeptIdsAndUserStatus(deptIds, LISTED, getMemberSort(companyId));
	}

	/** The names of the duties of the memberships, by code id. */
	public Map<Long, String> getDutyNames(Collection<DeptMember> members) {
		// Members without a duty are skipped, and the set collapses repeated duty ids into one
		// lookup each.
		Set<Long> ids = members.stream().map(DeptMember::getDutyId).filter(id -> id != null).collect(Collectors.toSet());
		if (ids.isEmpty()) {
			return Collections.emptyMap();
		}
		// A duty id with no code found simply has no entry, so callers get null for that name.
		return domainCodeRepository.findAll(ids).stream().collect(Collectors.toMap(DomainCode::getId, DomainCode::getName));
	}

	public SimpleDeptModel toSimpleDept(Department dept) {
		SimpleDeptModel model = new SimpleDeptModel(dept.getId(), dept.getName());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setSortOrder(dept.getSortOrder());
		return model;
	}

	public SimpleUserModel toSimpleUser(User user) {
		SimpleUserModel model = new SimpleUserModel(user.getId(), user.getName());
		model.setCompanyId(user.getCompanyId());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		return model;
	}

	/** The user of the id in short; only the id when there is no such user. */
	public SimpleUserModel toSimpleUser(Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		return user == null ? new SimpleUserModel(userId, null) : toSimpleUser(user);
	}

	public List<DeptMemberModel> toMemberModels(List<DeptMember> members) {
		Map<Long, String> duties = getDutyNames(members);
		List<DeptMemberModel> models = new ArrayList<>();
		for (DeptMember member : members) {
			DeptMemberModel model = new DeptMemberModel();
			model.setId(member.getId());
			model.setDeptId(member.getDeptId());
			model.setDeptName(member.getDepartment().getName());
			model.setUserId(member.getUserId());
			User user = member.getUser();
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setThumbnail(user.getThumbnail());
			model.setDutyId(member.getDutyId());
			// Null when the member has no duty or its code was not found.
			model.setDuty(duties.get(member.getDutyId()));
			model.setMaster(member.isMaster());
			model.setRepresentative(member.isRepresentative());
			model.setSortOrder(member.getSortOrder());
			models.add(model);
		}
		return models;
	}

	/** A department node: closed when it has sub-departments or members to show. */
	public JsTreeNodeModel toDeptNode(Department dept, boolean withMembers) {
		JsTreeNodeModel node = new JsTreeNodeModel(JsTreeNodeModel.TYPE_DEPARTMENT, dept.getId(), dept.getName());
		node.setCompanyId(dept.getCompanyId());
		node.setParentId(dept.getParentId());
		node.setEmail(dept.getEmail());
		// The node is closed (expandable) when sub-departments exist or, with withMembers, when
		// listed members exist; this costs a children query and possibly a count for every node
		// built.
		boolean hasChildren = !getChildren(dept.getId()).isEmpty()
				|| (withMembers && deptMemberRepository.countByDeptIdAndUserStatus(dept.getId(), LISTED) > 0);
		// A department with nothing below it gets a null state.
		node.setState(hasChildren ? JsTreeNodeModel.STATE_CLOSED : null);
		return node;
	}

	/** User nodes of the memberships, in their order. */
	public List<JsTreeNodeModel> toUserNodes(List<DeptMember> members) {
		Map<Long, String> duties = getDutyNames(members);
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (DeptMember member : members) {
			JsTreeNodeModel node = toUserNode(member.getUser());
			node.setDeptId(member.getDeptId());
			node.setDeptName(member.getDepartment().getName());
			// The parent is the membership's department, so the same user in two departments
			// appears as two nodes, one under each.
			node.setParentId(member.getDeptId());
			node.setDuty(duties.get(member.getDutyId()));
			nodes.add(node);
		}
		return nodes;
	}

	public JsTreeNodeModel toUserNode(User user) {
		JsTreeNodeModel node = new JsTreeNodeModel(JsTreeNodeModel.TYPE_USER, user.getId(), user.getName());
		// The shown text is the name and position joined by a space, or the name alone when the
		// position is empty.
		node.setText(StringUtil.isEmpty(user.getPosition()) ? user.getName() : user.getName() + " " + user.getPosition());
		node.setCompanyId(user.getCompanyId());
		node.setEmail(user.getEmail());
		node.setPosition(user.getPosition());
		node.setThumbnail(user.getThumbnail());
		return node;
	}

	public NodeSearchModel toDeptSearchNode(Department dept) {
		NodeSearchModel model = new NodeSearchModel();
		model.setId(dept.getId());
		model.setNodeType(NodeSearchModel.TYPE_DEPARTMENT);
		model.setCompanyId(dept.getCompanyId());
		model.setName(dept.getName());
		model.setEmail(dept.getEmail());
		if (dept.getParentId() != null) {
			// The parent is loaded by id without a deleted check; when none is found, deptId is
			// still set but deptName stays null.
			Department parent = departmentRepository.findOne(dept.getParentId());
			model.setDeptId(dept.getParentId());
			model.setDeptName(parent == null ? null : parent.getName());
		}
		return model;
	}

	/** User search results, each with his representative (else first) department and duty there. */
	public List<NodeSearchModel> toUserSearchNodes(List<User> users) {
		// Memberships of all the users are read in one batch, and duty names are then looked up
		// only for the memberships chosen.
		Map<Long, DeptMember> mainDepts = getMainMemberships(users.stream().map(User::getId).collect(Collectors.toList()));
		Map<Long, String> duties = getDutyNames(mainDepts.values());
		List<NodeSearchModel> models = new ArrayList<>();
		for (User user : users) {
			NodeSearchModel model = new NodeSearchModel();
			model.setId(user.getId());
			model.setNodeType(NodeSearchModel.TYPE_USER);
			model.setCompanyId(user.getCompanyId());
			model.setCompanyName(user.getCompany() == null ? null : user.getCompany().getName());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setThumbnail(user.getThumbnail());
			DeptMember member = mainDepts.get(user.getId());
			// A user with no membership in a department that is not deleted keeps the department
			// and duty fields null.
			if (member != null) {
				model.setDeptId(member.getDeptId());
				model.setDeptName(member.getDepartment().getName());
				model.setDuty(duties.get(member.getDutyId()));
			}
			models.add(model);
		}
		return models;
	}

	/** Each user's representative membership, else his first, in departments not deleted. */
	public Map<Long, DeptMember> getMainMemberships(Collection<Long> userIds) {
		Map<Long, DeptMember> result = new LinkedHashMap<>();
		if (userIds.isEmpty()) {
			return result;
		}
		for (DeptMember member : deptMemberRepository.findByUserIdIn(userIds)) {
			// Memberships in deleted departments are skipped, so they are never chosen as a user's
			// main one.
			if (member.getDepartment().isDeleted()) {
				continue;
			}
			DeptMember current = result.get(member.getUserId());
			// The first membership seen is kept unless a later one is representative and the kept
			// one is not; among several representatives the first seen wins. Memberships X, then Y
			// (representative), then Z (representative) give Y; which one is first depends on the
			// order findByUserIdIn returns.
			if (current == null || (!current.isRepresentative() && member.isRepresentative())) {
				result.put(member.getUserId(), member);
			}
		}
		return result;
	}

	/** A page model of the page, its content mapped. */
	public static <S, T> PageModel<T> toPageModel(Page<S> page, Function<List<S>, List<T>> mapper) {
		// The page's own number, size and total are kept; only the content goes through the
		// mapper.
		return toPageModel(mapper.apply(page.getContent()), page.getNumber(), page.getSize(), page.getTotalElements());
	}

	public static <T> PageModel<T> toPageModel(List<T> content, int page, int offset, long total) {
		PageInfo info = new PageInfo();
		info.setPage(page);
		info.setOffset(offset);
		info.setTotal(total);
		PageModel<T> model = new PageModel<>();
		model.setContent(content);
		model.setPageInfo(info);
		return model;
	}

	/** One page of an in-memory list. */
	public static <T> PageModel<T> toPageModel(List<T> all, int page, int offset) {
		// The offset is the page size, and zero or negative means one page holding everything; a
		// negative page counts as page 0. With 25 items, page 2 and offset 10: from is 20, to is
		// 25, five items. A page past the end gives an empty list, and PageInfo gets the offset as
		// passed.
		int size = offset <= 0 ? all.size() : offset;
		int from = Math.min(all.size(), Math.max(0, page) * size);
		int to = Math.min(all.size(), from + size);
		// The sublist is copied so the returned content does not stay a view of the caller's list.
		return toPageModel(new ArrayList<>(all.subList(from, to)), page, offset, all.size());
	}

	/** A LIKE pattern holding the keyword anywhere, case-insensitive; "%" for none. */
	public static String likePattern(String keyword) {
		// A keyword of only whitespace counts as none and matches everything.
		if (StringUtil.isEmpty(keyword) || keyword.trim().isEmpty()) {
			return "%";
		}
		// The backslash is escaped first so that the backslashes added for % and _ are not
		// doubled; the keyword is trimmed and lowercased. " 50%_a " becomes "%50\%\_a%".
		String escaped = keyword.trim().toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return "%" + escaped + "%";
	}
}
