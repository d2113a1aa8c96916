package com.evladex.go.core.openapi2.service;

import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptMemberModel;
import com.evladex.go.core.exception.AlreadyExistDeptMemberException;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundMemberException;
import com.evladex.go.core.exception.StopAccountException;
import com.evladex.go.core.openapi2.model.SimpleDeptMemberV1Model;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Department members through the OpenAPI: the requester reads those of his site; its site admin
 * (or a system admin) adds, moves and removes them.
 */
@Service
@RequiredArgsConstructor
public class DeptMemberOpenApiService {

	private final DeptWebService deptWebService;
	private final DeptMemberRepository deptMemberRepository;
	private final OrgReader orgReader;
	private final UserService userService;
	private final OpenApiRequesterService requesterService;

	/**
	 * One page of the department's members, in the site's member order.
	 *
	 * @throws NotFoundDepartmentException when the department is not one of the requester's site
	 */
	@Transactional(readOnly = true)
	public PageModel<SimpleDeptMemberV1Model> getDeptMembers(Long accountId, Long deptId, int page, int offset) {
		Department dept = orgReader.getDept(deptId);
		User requester = requesterService.getRequester(accountId);
		if (!requesterService.isSystemAdmin(requester) && !requester.getCompanyId().equals(dept.getCompanyId())) {
			throw new NotFoundDepartmentException("department not in the site: " + deptId);
		}
		PageModel<DeptMemberModel> members = deptWebService.getSortedDeptMemberModels(deptId, page, offset);
		List<SimpleDeptMemberV1Model> content = members.getContent().stream().map(DeptMemberOpenApiService::toV1Model)
				.collect(Collectors.toList());
		return new PageModel<>(content, members.getPageInfo());
	}

	/** The active users of the requester's site in no department (site admin). */
	@Transactional(readOnly = true)
	public List<SimpleDeptMemberV1Model> getUnspecifiedDeptMembers(Long accountId) {
		User requester = requesterService.getRequester(accountId);
		requesterService.checkSiteAdmin(accountId, requester.getCompanyId());
		return deptMemberRepository.findUsersWithoutDept(requester.getCompanyId(), OrgReader.LISTED).stream().map(user -> {
			SimpleDeptMemberV1Model model = new SimpleDeptMemberV1Model();
			model.setUserId(user.getId());
			model.setLoginId(user.getLoginId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setPosition(user.getPosition());
			return model;
		}).collect(Collectors.toList());
	}

	/**
	 * Moves the memberships to the department (site admin).
	 *
	 * @throws NotFoundMemberException when a membership is not of the requester's site
	 */
	@Transactional
	public void moveDeptMembers(Long accountId, List<Long> deptMemberIds, Long deptId) {
		Department dept = orgReader.getDept(deptId);
		requesterService.checkSiteAdmin(accountId, dept.getCompanyId());
		checkMembers(deptMemberIds, dept.getCompanyId());
		for (Long memberId : deptMemberIds) {
			deptWebService.moveDeptMember(memberId, deptId, 0);
		}
	}

	/**
	 * Adds the users to the department (site admin); none is added when one of them is stopped or
	 * in it already.
	 */
	@Transactional
	public void addDeptMembers(Long accountId, Long deptId, List<Long> userIds) {
		Department dept = orgReader.getDept(deptId);
		requesterService.checkSiteAdmin(accountId, dept.getCompanyId());
		if (userIds == null || userIds.isEmpty()) {
			throw new IllegalArgumentException("no user ids");
		}
		for (Long userId : userIds) {
			User user = userService.get(userId);
			if (user != null && user.getStatus() == User.Status.STOP) {
				throw new StopAccountException("the account is stopped: " + userId);
			}
			if (deptMemberRepository.findByDeptIdAndUserId(deptId, userId) != null) {
				throw new AlreadyExistDeptMemberException("user " + userId + " already in department " + deptId);
			}
		}
		for (Long userId : userIds) {
			deptWebService.addDeptMember(userId, deptId);
		}
	}

	/** Removes the memberships (site admin). */
	@Transactional
	public void deleteDeptMembers(Long accountId, List<Long> deptMemberIds) {
		User requester = requesterService.getRequester(accountId);
		requesterService.checkSiteAdmin(accountId, requester.getCompanyId());
		checkMembers(deptMemberIds, requesterService.isSystemAdmin(requester) ? null : requester.getCompanyId());
		deptWebService.deleteDeptMembers(deptMemberIds);
	}

	/** Each membership exists and (when companyId is given) is of the site. */
	private void checkMembers(List<Long> deptMemberIds, Long companyId) {
		if (deptMemberIds == null || deptMemberIds.isEmpty()) {
			throw new IllegalArgumentException("no department member ids");
		}
		for (Long memberId : deptMemberIds) {
			SimpleDeptMemberModel member = deptWebService.getDeptMember(memberId);
			if (companyId != null && !orgReader.getDept(member.getDeptId()).getCompanyId().equals(companyId)) {
				throw new NotFoundMemberException("department member not in the site: " + memberId);
			}
		}
	}

	private static SimpleDeptMemberV1Model toV1Model(DeptMemberModel member) {
		SimpleDeptMemberV1Model model = new SimpleDeptMemberV1Model();
		model.setDeptMemberId(member.getId());
		model.setDeptId(member.getDeptId());
		model.setDeptName(member.getDeptName());
		model.setUserId(member.getUserId());
		model.setName(member.getName());
		model.setEmail(member.getEmail());
		model.setPosition(member.getPosition());
		model.setDuty(member.getDuty());
		model.setType(member.isMaster() ? SimpleDeptMemberModel.TYPE_MASTER : SimpleDeptMemberModel.TYPE_MEMBER);
		model.setRepresentative(member.isRepresentative());
		model.setSortOrder(member.getSortOrder());
		return model;
	}
}
