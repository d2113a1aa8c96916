/*
 * Lets a company admin read and set its FunctionMenu rows: whether each one is used, whether it is
 * restricted, and the FunctionMenuMember rows listing the allowed users and departments. find
 * limits every lookup by id to the session user's company, so getFunctionMenu and
 * updateFunctionMenu need a session user. A function with no row is reported as on and open, with
 * no id, in line with FunctionMenuService.isServiceAccess, which returns true when the row is
 * missing.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.FunctionMenu;
import com.evladex.go.core.domain.FunctionMenuMember;
import com.evladex.go.core.domain.model.FunctionMenuConfigModel;
import com.evladex.go.core.repository.FunctionMenuMemberRepository;
import com.evladex.go.core.repository.FunctionMenuRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * A company's functions (FunctionMenu) as its admin sees and limits them.
 */
@Service
@Transactional(readOnly = true)
public class FunctionMenuWebService {

	@Autowired
	private FunctionMenuRepository functionMenuRepository;

	@Autowired
	private FunctionMenuMemberRepository functionMenuMemberRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * The company's functions that are on; one it never limited is on and open to all (no id).
	 */
	public List<FunctionMenuConfigModel> getFunctionMenuByCompanyAndOn(Long companyId) {
		List<FunctionMenuConfigModel> models = new ArrayList<>();
		// Walks every NAME, so the list has one entry per function that is not turned off, in enum
		// order.
		for (FunctionMenu.NAME name : FunctionMenu.NAME.values()) {
			FunctionMenu menu = functionMenuRepository.findByCompanyIdAndMenuName(companyId, name);
			// No row means the company never configured the function, so the model gets only the
			// company and the name.
			if (menu == null) {
				FunctionMenuConfigModel model = new FunctionMenuConfigModel();
				model.setCompanyId(companyId);
				model.setMenuName(name);
				models.add(model);
			} else if (menu.isUsed()) {
				models.add(toModel(menu));
			}
		}
		return models;
	}

	public FunctionMenuConfigModel getFunctionMenu(Long fmenuId) {
		return toModel(find(fmenuId));
	}

	/**
	 * Turns the function on or off and limits it to the given users and departments (or opens it).
	 */
	@Transactional
	public FunctionMenuConfigModel updateFunctionMenu(Long fmenuId, FunctionMenuConfigModel model) {
		FunctionMenu menu = find(fmenuId);
		menu.setUsed(model.isUsed());
		menu.setRestricted(model.isRestricted());
		functionMenuRepository.save(menu);
		// Members are always replaced, not merged: the existing rows are deleted first, even when
		// the function becomes open.
		functionMenuMemberRepository.delete(functionMenuMemberRepository.findByFunctionMenuId(fmenuId));
		// An open function ends with no members, and null id lists count as empty.
		if (model.isRestricted()) {
			for (Long userId : model.getUserIds() == null ? new ArrayList<Long>() : model.getUserIds()) {
				functionMenuMemberRepository.save(member(fmenuId, userId, null));
			}
			for (Long deptId : model.getDeptIds() == null ? new ArrayList<Long>() : model.getDeptIds()) {
				functionMenuMemberRepository.save(member(fmenuId, null, deptId));
			}
		}
		// toModel reads the members back, so the result shows the rows just saved.
		return toModel(menu);
	}

	/** The function, of the session user's company. */
	private FunctionMenu find(Long fmenuId) {
		FunctionMenu menu = fmenuId == null ? null : functionMenuRepository.findOne(fmenuId);
		// Another company's function looks not found. getSessionUser must return a user here.
		if (menu == null || !menu.getCompanyId().equals(sessionContext.getSessionUser().getCompanyId())) {
			throw new NotFoundException("function menu not found: " + fmenuId);
		}
		return menu;
	}

	/**
	 * Each member row holds either a user id or a department id, with the other null.
	 */
	private static FunctionMenuMember member(Long fmenuId, Long userId, Long deptId) {
		FunctionMenuMember member = new FunctionMenuMember();
		member.setFunctionMenuId(fmenuId);
		member.setUserId(userId);
		member.setDeptId(deptId);
		return member;
	}

	private FunctionMenuConfigModel toModel(FunctionMenu menu) {
		FunctionMenuConfigModel model = new FunctionMenuConfigModel();
		model.setId(menu.getId());
		model.setCompanyId(menu.getCompanyId());
		model.setMenuName(menu.getMenuName());
		model.setUsed(menu.isUsed());
		model.setRestricted(menu.isRestricted());
		// Adds into the model's own lists, so getUserIds and getDeptIds must return mutable,
		// non-null lists.
		for (FunctionMenuMember member : functionMenuMemberRepository.findByFunctionMenuId(menu.getId())) {
			if (member.getUserId() != null) {
				model.getUserIds().add(member.getUserId());
			}
			if (member.getDeptId() != null) {
				model.getDeptIds().add(member.getDeptId());
			}
		}
		return model;
	}
}
