/*
 * Maps department requests from the API onto DeptWebService and OrgReader, first checking through
 * OpenApiRequesterService that the requester may act on the site involved, then converting the
 * core list, detail and simple models into V1 models. Both list reads use the requester's own
 * site, while getDeptDetail also lets a system admin read any site. Changes check site-admin
 * rights on the department's site. Before a create or update, checkUnique scans the site's
 * undeleted departments for a clashing code or mail address, and updateDept performs any move
 * before it applies the other field changes.
 */
package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DeptDetailModel;
import com.evladex.go.core.domain.model.DeptListModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.AlreadyExistDeptCodeException;
import com.evladex.go.core.exception.AlreadyExistDeptEmailException;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.InvalidDepartmentException;
import com.evladex.go.core.exception.MoveDecendentFailException;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.openapi2.model.DeptDetailV1Model;
import com.evladex.go.core.openapi2.model.DeptUpdateV1Model;
import com.evladex.go.core.openapi2.model.SimpleDeptV1Model;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.OrgReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Departments through the OpenAPI: the requester reads those of his site; its site admin (or a
 * system admin) creates, changes and deletes them.
 */
@Service
@RequiredArgsConstructor
public class DepartmentOpenApiService {

	/**
	 * Only this searchType is handled here, by parent lookup; every other value, null included, is
	 * passed to DeptWebService unchanged.
	 */
	private static final String SEARCH_PARENT = "parent";

	private final DeptWebService deptWebService;
	private final DepartmentRepository departmentRepository;
	private final OrgReader orgReader;
	private final OpenApiRequesterService requesterService;

	/** One page of the departments of the requester's site. */
	@Transactional(readOnly = true)
	public PageModel<DeptDetailV1Model> getDeptList(Long accountId, int page, int offset, String property, String direction) {
		User requester = requesterService.getRequester(accountId);
		return toV1Page(deptWebService.getDeptList(requester.getCompanyId(), page, offset, property, direction));
	}

	/**
	 * As getDeptList, only those whose name (searchType "name" or none) or heads' names ("master")
	 * hold the keyword; "parent" gives the parents of the departments whose name holds it.
	 */
	@Transactional(readOnly = true)
	public PageModel<DeptDetailV1Model> getDeptListBySearch(Long accountId, int page, int offset, String keyword, String searchType,
			String property, String direction) {
		User requester = requesterService.getRequester(accountId);
		Long companyId = requester.getCompanyId();
		// Calling equals on the constant keeps a null searchType on the plain search path instead
		// of throwing.
		if (!SEARCH_PARENT.equals(searchType)) {
			return toV1Page(deptWebService.getDeptListBySearch(companyId, page, offset, keyword, searchType, property, direction));
		}
		// Fetches every name match as one page sized Integer.MAX_VALUE, so the parent lookup sees
		// all matches before this method pages the parents itself.
		List<DeptListModel> matches = deptWebService.getDeptListBySearch(companyId, 0, Integer.MAX_VALUE, keyword, "name", property, direction)
				.getContent();
		// Indexes all of the site's departments by id; the LinkedHashMap keeps the service's
		// order, and the merge function keeps the first entry for any duplicate id.
		Map<Long, DeptListModel> all = deptWebService.getDeptList(companyId, 0, Integer.MAX_VALUE, property, direction).getContent().stream()
				.collect(Collectors.toMap(DeptListModel::getId, dept -> dept, (a, b) -> a, LinkedHashMap::new));
		// Parent ids are deduplicated in match order, and ids missing from the map are dropped;
		// e.g. matches with parents 7, 7 and null give [7, null], and filtering leaves only 7,
		// provided 7 is listed.
		List<DeptDetailV1Model> parents = matches.stream().map(DeptListModel::getParentId).distinct().filter(all::containsKey)
				.map(all::get).map(DepartmentOpenApiService::toV1Model).collect(Collectors.toList());
		// The parents are paged in memory with the caller's page and offset, not by the service's
		// query.
		return OrgReader.toPageModel(parents, page, offset);
	}

	/**
	 * @throws NotFoundDepartmentException when the department is not one of the requester's site
	 */
	@Transactional(readOnly = true)
	public DeptDetailV1Model getDeptDetail(Long accountId, Long id) {
		// The department is loaded before the access check so its site can be compared with the
		// requester's.
		Department dept = orgReader.getDept(id);
		checkReadable(accountId, dept);
		// The detail model is read separately because it carries the abbreviation, creation time
		// and head list, which the list conversion below does not set.
		DeptDetailModel detail = deptWebService.getDeptDetail(id);
		DeptDetailV1Model model = new DeptDetailV1Model();
		model.setId(detail.getId());
		model.setCompanyId(detail.getCompanyId());
		model.setParentId(detail.getParentId());
		model.setParentName(detail.getParentName());
		model.setName(detail.getName());
		model.setCode(detail.getCode());
		model.setEmail(detail.getEmail());
		model.setAbbreviation(detail.getAbbreviation());
		model.setSortOrder(detail.getSortOrder());
		model.setMemberCount(detail.getMemberCount());
		model.setChildCount(detail.getChildCount());
		// Head names are joined with ", ", so two heads give "A, B" and no heads give an empty
		// string.
		model.setMasterName(detail.getMasters().stream().map(SimpleUserModel::getName).collect(Collectors.joining(", ")));
		model.setCreatedAt(detail.getCreatedAt());
		model.setUpdatedAt(detail.getUpdatedAt());
		return model;
	}

	/**
	 * Creates a department of the requester's site (site admin); without a parent, under the root.
	 */
	@Transactional
	public SimpleDeptV1Model createDept(Long accountId, DeptUpdateV1Model model) {
		User requester = requesterService.getRequester(accountId);
		// The site comes from the requester, not the model, so a new department is always placed
		// in the requester's own site.
		Long companyId = requester.getCompanyId();
		requesterService.checkSiteAdmin(accountId, companyId);
		// The trim check also refuses names made only of whitespace, such as "  ".
		if (model == null || StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
			throw new InvalidDepartmentException("department name is empty");
		}
		// A parent from another site is reported as not found rather than as a permission error.
		if (model.getParentId() != null && !orgReader.getDept(model.getParentId()).getCompanyId().equals(companyId)) {
			throw new NotFoundDepartmentException("department not in the site: " + model.getParentId());
		}
		// A null deptId means no department is excluded from the duplicate scan.
		checkUnique(companyId, null, model.getCode(), model.getEmail());
		SimpleDeptModel dept = new SimpleDeptModel();
		dept.setParentId(model.getParentId());
		dept.setName(model.getName());
		dept.setCode(model.getCode());
		dept.setEmail(model.getEmail());
		dept.setAbbreviation(model.getAbbreviation());
		dept.setSortOrder(model.getSortOrder());
		return toV1Model(deptWebService.createDept(companyId, dept));
	}

	/**
	 * Changes a department (site admin): the fields given; a parent id moves it there (the root
	 * does not move, nor a department under itself).
	 */
	@Transactional
	public SimpleDeptV1Model updateDept(Long accountId, Long id, DeptUpdateV1Model model) {
		Department dept = orgReader.getDept(id);
		// Permission is checked against the department's own site, not the requester's.
		requesterService.checkSiteAdmin(accountId, dept.getCompanyId());
		// Unlike createDept, a null name passes here and counts as no name given; only a blank
		// name is refused.
		if (model == null || (model.getName() != null && model.getName().trim().isEmpty())) {
			throw new InvalidDepartmentException("department name is empty");
		}
		// The department's own id is passed so that its current code and mail address are not
		// counted as duplicates of themselves.
		checkUnique(dept.getCompanyId(), dept.getId(), model.getCode(), model.getEmail());
		// A move happens only when a parent id is given and differs from the current one;
		// repeating the current parent is not a move.
		if (model.getParentId() != null && !model.getParentId().equals(dept.getParentId())) {
			Department target = orgReader.getDept(model.getParentId());
			if (!target.getCompanyId().equals(dept.getCompanyId())) {
				throw new NotFoundDepartmentException("department not in the site: " + model.getParentId());
			}
			if (dept.isRoot()) {
				throw new DeleteFailException("the root department cannot move");
			}
			// The target must not lie in the department's own subtree, which includes the
			// department itself. E.g. moving 5 under its child 9 fails because 9 is among 5's
			// descendants.
			if (orgReader.getSelfAndDescendants(dept).stream().anyMatch(d -> d.getId().equals(target.getId()))) {
				throw new MoveDecendentFailException("a department cannot move under itself");
			}
			// sortOrder is used only for the move; the change model below leaves it unset.
			deptWebService.moveDept(id, target.getId(), model.getSortOrder());
		}
		// Only name, code, email and abbreviation go into the change, since the parent was handled
		// by the move above.
		SimpleDeptModel change = new SimpleDeptModel();
		change.setName(model.getName());
		change.setCode(model.getCode());
		change.setEmail(model.getEmail());
		change.setAbbreviation(model.getAbbreviation());
		return toV1Model(deptWebService.updateDept(id, change));
	}

	/**
	 * Deletes a department with its sub-departments (site admin); the root cannot be deleted.
	 */
	@Transactional
	public void deleteDept(Long accountId, long id) {
		Department dept = orgReader.getDept(id);
		// checkSiteAdmin returns the requester, who is then passed to each single delete.
		User requester = requesterService.checkSiteAdmin(accountId, dept.getCompanyId());
		if (dept.isRoot()) {
			throw new DeleteFailException("the root department cannot be deleted");
		}
		List<Department> depts = new ArrayList<>(orgReader.getSelfAndDescendants(dept));
		// Deletes from the last element back. If the reader lists each department before those
		// under it, children go before their parents and the department itself goes last.
		for (int i = depts.size() - 1; i >= 0; i--) {
			deptWebService.deleteDept(depts.get(i).getId(), requester);
		}
	}

	private void checkReadable(Long accountId, Department dept) {
		User requester = requesterService.getRequester(accountId);
		// A foreign department is reported as not found, so the caller learns nothing about other
		// sites.
		if (!requesterService.isSystemAdmin(requester) && !requester.getCompanyId().equals(dept.getCompanyId())) {
			throw new NotFoundDepartmentException("department not in the site: " + dept.getId());
		}
	}

	/** A code or mail address another department of the site has is refused. */
	private void checkUnique(Long companyId, Long deptId, String code, String email) {
		// Scans every undeleted department of the site in memory, so the cost grows with the
		// site's department count.
		for (Department other : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
			// With a null deptId, equals never matches, so no department is skipped.
			if (other.getId().equals(deptId)) {
				continue;
			}
			// The given value is trimmed and compared without case, but the stored one is used as
			// is: " AB1 " clashes with stored "ab1" but not with " ab1". An empty code skips this
			// check, and a code clash is reported before an email clash.
			if (StringUtil.isNotEmpty(code) && code.trim().equalsIgnoreCase(other.getCode())) {
				throw new AlreadyExistDeptCodeException(ExceptionMessageKey.ALREADY_EXIST_DEPT_CODE);
			}
			if (StringUtil.isNotEmpty(email) && email.trim().equalsIgnoreCase(other.getEmail())) {
				throw new AlreadyExistDeptEmailException(ExceptionMessageKey.ALREADY_EXIST_DEPT_EMAIL);
			}
		}
	}

	/**
	 * Only the content is converted; the page info is reused unchanged.
	 */
	private static PageModel<DeptDetailV1Model> toV1Page(PageModel<DeptListModel> page) {
		List<DeptDetailV1Model> content = page.getContent().stream().map(DepartmentOpenApiService::toV1Model).collect(Collectors.toList());
		return new PageModel<>(content, page.getPageInfo());
	}

	/**
	 * The list conversion leaves abbreviation and createdAt unset.
	 */
	private static DeptDetailV1Model toV1Model(DeptListModel dept) {
		DeptDetailV1Model model = new DeptDetailV1Model();
		model.setId(dept.getId());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setParentName(dept.getParentName());
		model.setName(dept.getName());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setSortOrder(dept.getSortOrder());
		model.setMemberCount(dept.getMemberCount());
		model.setChildCount(dept.getChildCount());
		model.setMasterName(dept.getMasterName());
		model.setUpdatedAt(dept.getUpdatedAt());
		return model;
	}

	/**
	 * Converts the result of a create or update for the response.
	 */
	private static SimpleDeptV1Model toV1Model(SimpleDeptModel dept) {
		SimpleDeptV1Model model = new SimpleDeptV1Model();
		model.setId(dept.getId());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setName(dept.getName());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setAbbreviation(dept.getAbbreviation());
		model.setSortOrder(dept.getSortOrder());
		return model;
	}
}
