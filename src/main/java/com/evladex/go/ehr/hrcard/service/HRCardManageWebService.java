/*
 * Company HR card settings, stored as the HRCARD_MANAGE company config, and a workbook of the
 * cards' basic sections. A master can export that workbook or re-import it to change employee
 * numbers, positions and hire and leave dates. The import checks every line before it writes any,
 * then writes the changed lines through HRCardInfoWebService.updateBasicInfo, which checks and
 * logs each one. The master check uses the session user throughout, and the users exported or
 * matched by email belong to that user's company.
 */
package com.evladex.go.ehr.hrcard.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.hrcard.component.HRCardExcelHelper;
import com.evladex.go.ehr.hrcard.domain.HRCardTable;
import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardManageModel;

/**
 * The company's card settings, and the cards' basic sections as a workbook: its export, its
 * empty template and its import by a master.
 */
@Service
@Transactional
public class HRCardManageWebService {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private HRCardWebService cardWebService;

	@Autowired
	private HRCardInfoWebService infoWebService;

	@Autowired
	private HRCardExcelHelper excelHelper;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	public HRCardManageModel addHRCardManage(Long companyId, HRCardManageModel model) {
		// Saves the given settings as the company's config, replacing the stored hidden and
		// user-editable lists.
		return commonService.saveConfig(companyId, DefinedCompanyConfig.HRCARD_MANAGE, model);
	}

	@Transactional(readOnly = true)
	public HRCardManageModel getHRCardManage(Long userId, Long companyId) {
		HRCardManageModel model = commonService.getConfig(companyId, DefinedCompanyConfig.HRCARD_MANAGE, HRCardManageModel.class);
		// The master flag describes the reader and is set on the returned model.
		model.setMaster(cardWebService.isMaster(commonService.getUser(userId)));
		return model;
	}

	/** Whether the company shows the section, and whether its users write it on their own cards. */
	@Transactional(readOnly = true)
	public Map<String, Boolean> getHrcardConfig(Company company, HRCardTable table) {
		HRCardManageModel model = commonService.getConfig(company.getId(), DefinedCompanyConfig.HRCARD_MANAGE, HRCardManageModel.class);
		Map<String, Boolean> config = new HashMap<>();
		// A section counts as used unless it is listed as hidden, and as user-editable only when
		// it is listed there.
		config.put("use", !model.getHiddenTables().contains(table));
		config.put("userEditable", model.getUserEditableTables().contains(table));
		return config;
	}

	@Transactional(readOnly = true)
	public XSSFWorkbook getExcelData(Long companyId) {
		// checkMaster resolves the session user, and the export covers that user's company.
		User actor = cardWebService.checkMaster(sessionContext.getSessionUser().getId());
		return excelHelper.getWorkbook(cardWebService.getUsers(actor.getCompanyId()).stream()
				.map(user -> cardWebService.toModel(userService.get(user.getId()), new HRCardBasicInfoModel())).collect(Collectors.toList()));
	}

	public XSSFWorkbook getExcelHeader() {
		// A workbook built from an empty list of users, serving as the import template.
		return excelHelper.getWorkbook(Collections.emptyList());
	}

	/**
	 * Writes the workbook's lines (the export's columns; a user by his email) whose employee
	 * number, position, hire or leave date changed, and answers them; a bad line refuses the whole
	 * file, naming it. A master's.
	 */
	public PageModel<HRCardBasicInfoModel> uploadHRCardExcel(UploadAttachModel excelModel) {
		User actor = cardWebService.checkMaster(sessionContext.getSessionUser().getId());
		List<String[]> rows;
		try {
			rows = WorkbookFile.readRows(attachFileHelper.getTempFile(excelModel.getHostId(), excelModel.getFilePath()));
		} catch (IOException e) {
			throw new BadRequestException("unreadable upload", e);
		}
		List<User> users = new ArrayList<>();
		List<HRCardBasicInfoModel> changed = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			// Pads short lines with nulls (and cuts long ones) to the seven export columns in
			// getCsvData order: email, name, employee number, department, position, hire date,
			// leave date.
			String[] row = Arrays.copyOf(rows.get(i), 7);
			User user = row[0] == null ? null : userService.getByEmail(row[0], actor.getCompanyId());
			if (user == null) {
				throw new BadRequestException("line " + (i + 2) + ": no user of the site has the email " + row[0]);
			}
			HRCardBasicInfoModel model = cardWebService.toModel(user, new HRCardBasicInfoModel());
			// A snapshot taken before the four editable columns are overwritten. Name and
			// department columns are read but never applied.
			String[] before = model.getCsvData();
			model.setEmployeeNumber(row[2]);
			model.setPosition(row[4]);
			// Dates are normalised as updateBasicInfo stores them, so a malformed date refuses the
			// file here.
			model.setHireDate(HRCardInfoWebService.day(row[5]));
			model.setLeaveDate(HRCardInfoWebService.day(row[6]));
			// Only lines that differ from the snapshot are kept, so re-importing an unchanged
			// export writes and logs nothing.
			if (!Arrays.equals(before, model.getCsvData())) {
				users.add(user);
				changed.add(model);
			}
		}
		for (int i = 0; i < users.size(); i++) {
			// Writes happen only after every line passed, each through updateBasicInfo, which
			// checks BASIC for the master and logs the change.
			infoWebService.updateBasicInfo(actor, users.get(i), changed.get(i));
		}
		// Answers every changed line in a single page.
		return new PageModel<>(changed, new PageInfo(0, changed.size(), changed.size()));
	}
}
