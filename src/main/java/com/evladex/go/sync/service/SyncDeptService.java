/*
 * Creates, changes, moves and deletes departments and their members for directory syncs, naming
 * departments by code and accounts by e-mail id or employee number. Codes are resolved here:
 * departments through getDept, accounts through SyncAccountService, duties through the company's
 * DUTY codes. The changes themselves go to DeptWebService by id. A membership is found by
 * department and account, and a duty or type is applied after a member is added or on update. The
 * class is read-only transactional, and each changing method opens a write transaction.
 */
package com.evladex.go.sync.service;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SimpleDeptMemberModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SyncDeptMemberModel;
import com.evladex.go.core.domain.model.SyncDeptModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.exception.NotFoundMemberException;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

/**
 * Departments and their members as a directory keeps them: departments named by their codes,
 * members by the department's code and the account's e-mail id or employee number. The changes go
 * through the org chart's own rules (DeptWebService).
 */
@Service
@Transactional(readOnly = true)
public class SyncDeptService {

	@Autowired
	private DeptWebService deptWebService;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private SyncAccountService syncAccountService;

	/** Creates a department under its parent (the root when no parent code); its code is required. */
	@Transactional
	public SimpleDeptModel createDept(Company company, SyncDeptModel model) {
		// The extra trim check also refuses a code made only of spaces.
		if (model == null || StringUtil.isEmpty(model.getCode()) || model.getCode().trim().isEmpty()) {
			throw new BadRequestException("department code is empty");
		}
		SimpleDeptModel dept = new SimpleDeptModel();
		// The parent is resolved before anything is created, so an unknown parent code throws
		// NotFoundDepartmentException; SyncLegacyDbService retries such rows in a later round.
		dept.setParentId(parentId(company.getId(), model.getParentCode()));
		// The code is stored trimmed, which suits getDept, as it trims the code it looks for.
		dept.setCode(model.getCode().trim());
		dept.setName(model.getName());
		dept.setEmail(model.getEmail());
		dept.setSortOrder(model.getSortOrder());
		return deptWebService.createDept(company.getId(), dept);
	}

	/** Changes the department's name and mail address (those given). */
	@Transactional
	public SimpleDeptModel updateDept(Company company, SyncDeptModel model) {
		// Parent and sort order are left to moveDept, and the code itself is never changed here.
		Department dept = getDept(company.getId(), model.getCode());
		SimpleDeptModel change = new SimpleDeptModel();
		change.setName(model.getName());
		change.setEmail(model.getEmail());
		return deptWebService.updateDept(dept.getId(), change);
	}

	/** Moves the department under the parent the model names, at its sort order. */
	@Transactional
	public SimpleDeptModel moveDept(Company company, SyncDeptModel model) {
		Department dept = getDept(company.getId(), model.getCode());
		// An empty parent code passes null as the parent id.
		return deptWebService.moveDept(dept.getId(), parentId(company.getId(), model.getParentCode()), model.getSortOrder());
	}

	@Transactional
	public void deleteDept(Company company, String code) {
		Department dept = getDept(company.getId(), code);
		// The session's user is passed to DeptWebService as the one deleting.
		deptWebService.deleteDept(dept.getId(), userService.get(sessionContext.getSessionUserId()));
	}

	/** Adds the account to the department, with the duty and type the model gives. */
	@Transactional
	public SimpleDeptMemberModel addDeptMember(Company company, SyncDeptMemberModel model) {
		// Department and account are both resolved before the member is added, so an unknown code
		// of either kind throws with nothing changed.
		Department dept = getDept(company.getId(), model.getDeptCode());
		User user = getUser(company.getId(), model);
		SimpleDeptMemberModel member = deptWebService.addDeptMember(user.getId(), dept.getId());
		// Duty and type are applied to the new member by its id, and the returned model reflects
		// them.
		return applyDutyAndType(company, member.getId(), model);
	}

	@Transactional
	public void deleteDeptMemberByEmailId(Company company, String deptCode, String emailId) {
		deleteMember(company, deptCode, syncAccountService.getByEmailId(company.getId(), emailId));
	}

	@Transactional
	public void deleteDeptMemberByEmpNo(Company company, String deptCode, String empNo) {
		deleteMember(company, deptCode, syncAccountService.getByEmpNo(company.getId(), empNo));
	}

	private void deleteMember(Company company, String deptCode, User user) {
		// Deletes by member id as a one-element list; a missing membership throws
		// NotFoundMemberException from getMember.
		deptWebService.deleteDeptMembers(Collections.singletonList(getMember(company.getId(), deptCode, user).getId()));
	}

	/** Sets the member's duty and type (those given). */
	@Transactional
	public SimpleDeptMemberModel updateDeptMemberByEmailId(Company company, String deptCode, SyncDeptMemberModel model) {
		// The account comes from the model's e-mail id, while the department code comes from the
		// argument.
		DeptMember member = getMember(company.getId(), deptCode, syncAccountService.getByEmailId(company.getId(), model.getEmailId()));
		return applyDutyAndType(company, member.getId(), model);
	}

	@Transactional
	public SimpleDeptMemberModel updateDeptMemberByEmpNo(Company company, String deptCode, SyncDeptMemberModel model) {
		// Same as the e-mail variant, but the account is found by the model's employee number.
		DeptMember member = getMember(company.getId(), deptCode, syncAccountService.getByEmpNo(company.getId(), model.getEmpNo()));
		return applyDutyAndType(company, member.getId(), model);
	}

	/** Moves the member from the department to the target department, at its sort order. */
	@Transactional
	public SimpleDeptMemberModel moveDeptMemberByEmailId(Company company, String deptCode, SyncDeptMemberModel model) {
		return move(company, deptCode, syncAccountService.getByEmailId(company.getId(), model.getEmailId()), model);
	}

	@Transactional
	public SimpleDeptMemberModel moveDeptMemberByEmpNo(Company company, String deptCode, SyncDeptMemberModel model) {
		return move(company, deptCode, syncAccountService.getByEmpNo(company.getId(), model.getEmpNo()), model);
	}

	private SimpleDeptMemberModel move(Company company, String deptCode, User user, SyncDeptMemberModel model) {
		// The membership in the current department and the target department are both found before
		// the move, and the member is read back afterwards so the result shows its new place.
		DeptMember member = getMember(company.getId(), deptCode, user);
		Department target = getDept(company.getId(), model.getTargetDeptCode());
		deptWebService.moveDeptMember(member.getId(), target.getId(), model.getSortOrder());
		return deptWebService.getDeptMember(member.getId());
	}

	private SimpleDeptMemberModel applyDutyAndType(Company company, Long memberId, SyncDeptMemberModel model) {
		SimpleDeptMemberModel member = null;
		// A null duty code leaves the duty alone, while a blank one passes a null duty id.
		if (model.getDutyCode() != null) {
			member = deptWebService.updateDeptMemberDuty(memberId, dutyId(company.getId(), model.getDutyCode()));
		}
		// The type is applied after the duty, so when both are given the type update's answer is
		// returned.
		if (StringUtil.isNotEmpty(model.getType())) {
			member = deptWebService.updateDeptMemberType(memberId, model.getType());
		}
		// With neither duty nor type given, the member is read back unchanged.
		return member == null ? deptWebService.getDeptMember(memberId) : member;
	}

	/** The DUTY code's id; none for an empty code. */
	private Long dutyId(Long companyId, String dutyCode) {
		// Callers pass a non-null code here, which is trimmed for the lookup.
		if (dutyCode.trim().isEmpty()) {
			return null;
		}
		DomainCode duty = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, DomainCode.CodeType.DUTY, dutyCode.trim());
		if (duty == null) {
			// An unknown duty throws NotFoundDomainCodeException naming the code as given.
			throw new NotFoundDomainCodeException("duty not found: " + dutyCode);
		}
		return duty.getId();
	}

	private User getUser(Long companyId, SyncDeptMemberModel model) {
		// The e-mail id wins when both keys are given; with neither, getByEmpNo throws
		// UnavailableEmployeeNumberException.
		return StringUtil.isNotEmpty(model.getEmailId()) ? syncAccountService.getByEmailId(companyId, model.getEmailId())
				: syncAccountService.getByEmpNo(companyId, model.getEmpNo());
	}

	private DeptMember getMember(Long companyId, String deptCode, User user) {
		// The department is found by code first, so an unknown code throws
		// NotFoundDepartmentException before the member lookup.
		DeptMember member = deptMemberRepository.findByDeptIdAndUserId(getDept(companyId, deptCode).getId(), user.getId());
		if (member == null) {
			throw new NotFoundMemberException("user " + user.getId() + " is not in department " + deptCode);
		}
		return member;
	}

	private Long parentId(Long companyId, String parentCode) {
		// An empty parent code means no parent, while a non-empty one must name an existing
		// department.
		return StringUtil.isEmpty(parentCode) ? null : getDept(companyId, parentCode).getId();
	}

	/** The company's department (not deleted) of the code. */
	public Department getDept(Long companyId, String code) {
		// Scans the company's non-deleted departments in sort order, then name, and compares codes
		// trimmed and ignoring case, so ' hr01 ' finds HR01; the first match wins. Each call loads
		// the whole list. An empty code and no match both throw NotFoundDepartmentException.
		if (StringUtil.isNotEmpty(code)) {
			for (Department dept : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
				if (code.trim().equalsIgnoreCase(dept.getCode())) {
					return dept;
				}
			}
		}
		throw new NotFoundDepartmentException("no department of code " + code);
	}
}
