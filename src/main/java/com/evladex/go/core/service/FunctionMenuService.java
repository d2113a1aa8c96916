package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.FunctionMenu;
import com.evladex.go.core.domain.FunctionMenuMember;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.FunctionMenuMemberRepository;
import com.evladex.go.core.repository.FunctionMenuRepository;

/**
 * Who may use a company's functions.
 */
@Service
@Transactional(readOnly = true)
public class FunctionMenuService {

	@Autowired
	private FunctionMenuRepository functionMenuRepository;

	@Autowired
	private FunctionMenuMemberRepository functionMenuMemberRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	/**
	 * Whether the user may use the function: open to all unless the company turned it off, or
	 * limited it to members (the user, or a department he belongs to).
	 */
	public boolean isServiceAccess(Long companyId, Long userId, FunctionMenu.NAME name) {
		FunctionMenu menu = functionMenuRepository.findByCompanyIdAndMenuName(companyId, name);
		if (menu == null) {
			return true;
		}
		if (!menu.isUsed()) {
			return false;
		}
		if (!menu.isRestricted()) {
			return true;
		}
		for (FunctionMenuMember member : functionMenuMemberRepository.findByFunctionMenuId(menu.getId())) {
			if (userId.equals(member.getUserId())
					|| (member.getDeptId() != null && deptMemberRepository.findByDeptIdAndUserId(member.getDeptId(), userId) != null)) {
				return true;
			}
		}
		return false;
	}
}
