/*
 * Reads and sets the departments' abbreviations through OrgReader. The list walks each root
 * department of the company with all the departments under it, one model per department. An update
 * changes only departments of the session company and answers with that company's refreshed list.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.model.DepartmentApprSettingModel;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.session.SessionContext;

/**
 * The departments' approval settings: the abbreviation their documents are numbered by.
 */
@Service
@Transactional
public class DepartmentApprWebService {

	@Autowired private OrgReader orgReader;
	@Autowired private SessionContext sessionContext;

	/** The company's departments, parents before children. */
	public List<DepartmentApprSettingModel> getDeptApprSettingList(Long companyId) {
		List<DepartmentApprSettingModel> models = new ArrayList<>();
		for (Department root : orgReader.getRoots(companyId)) {
			// Departments follow the order getSelfAndDescendants gives, so each root comes before
			// its own branch.
			for (Department dept : orgReader.getSelfAndDescendants(root)) {
				DepartmentApprSettingModel model = new DepartmentApprSettingModel();
				model.setDeptId(dept.getId());
				model.setDeptName(dept.getName());
				model.setParentId(dept.getParentId());
				model.setAbbreviation(dept.getAbbreviation());
				models.add(model);
			}
		}
		return models;
	}

	/** Sets the abbreviations of departments of the session company. */
	public List<DepartmentApprSettingModel> updateDepartmentApprSetting(List<DepartmentApprSettingModel> settings) {
		Long companyId = sessionContext.getSessionCompanyId();
		for (DepartmentApprSettingModel setting : settings) {
			Department dept = orgReader.getDept(setting.getDeptId());
			// A department of another company is skipped without an error.
			if (dept.getCompanyId().equals(companyId)) {
				// A null or blank abbreviation is stored as null, any other is trimmed, so " HR "
				// becomes "HR".
				dept.setAbbreviation(setting.getAbbreviation() == null || setting.getAbbreviation().trim().isEmpty() ? null : setting.getAbbreviation().trim());
			}
		}
		// The list returned is the session company's, whatever departments were sent.
		return getDeptApprSettingList(companyId);
	}
}
