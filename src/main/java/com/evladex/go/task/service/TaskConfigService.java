/*
 * Reads and writes a company's task settings through CompanyConfigManager: whether folders may be
 * created, and who may view the task calendar. The calendar viewers are stored as circle JSON and
 * converted by TaskFolderListService. createDefaultEnvironment parses a fixed JSON policy, hands
 * it to TaskIssueTypeWebService.create, and then stores the TASK_INIT_APPLIED flag that later
 * calls test.
 */
package com.evladex.go.task.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.task.model.TaskConfigModel;
import com.evladex.go.task.model.TaskIssueTypePolicyModel;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A company's task settings, and its default set-up (made once): an issue type whose tasks go from
 * to do through in progress to done, as their approvers approve.
 */
@Service
@Transactional
public class TaskConfigService {

	/**
	 * A JSON array naming every task attribute, used as the editable list of the two open
	 * statuses.
	 */
	private static final String ALL = "[\"NAME\",\"CONTENT\",\"ASSIGNEE\",\"REFERER\",\"APPROVER\",\"BEGIN_DATE\",\"DUE_DATE\",\"ATTACH\"]";

	/**
	 * Three statuses and three transitions, with each transition naming its statuses by name. Done
	 * lists no editable attributes, and only Complete needs approval.
	 */
	private static final String DEFAULT_ISSUE_TYPE = "{\"name\":\"Task\",\"statuses\":["
			+ "{\"name\":\"To do\",\"type\":\"READY\",\"editableAttributes\":" + ALL + "},"
			+ "{\"name\":\"In progress\",\"type\":\"PROGRESS\",\"editableAttributes\":" + ALL + "},"
			+ "{\"name\":\"Done\",\"type\":\"COMPLETE\"}],\"transitions\":["
			+ "{\"name\":\"Start\",\"fromStatus\":\"To do\",\"toStatus\":\"In progress\"},"
			+ "{\"name\":\"Complete\",\"fromStatus\":\"In progress\",\"toStatus\":\"Done\",\"approval\":true},"
			+ "{\"name\":\"Reopen\",\"fromStatus\":\"Done\",\"toStatus\":\"To do\"}]}";

	@Autowired private CompanyConfigManager companyConfigManager;
	@Autowired private CompanyRepository companyRepository;
	@Autowired private TaskFolderListService listService;
	@Autowired private TaskIssueTypeWebService issueTypeWebService;
	@Autowired private ObjectMapper objectMapper;

	private Company getCompany(Long companyId) {
		Company company = companyRepository.findOne(companyId);
		if (company == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		return company;
	}

	/**
	 * Checks that the company exists before reading both settings. Calendar viewers come back as a
	 * circle, which is empty when the stored text is empty.
	 */
	public TaskConfigModel getTaskConfigByCompany(Long companyId) {
		getCompany(companyId);
		TaskConfigModel model = new TaskConfigModel();
		model.setFolderCreate((Boolean) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.TASK_FOLDER_CREATE));
		model.setCalendarViewers(listService.toCircle((String) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.TASK_CALENDAR_VIEWERS)));
		return model;
	}

	public TaskConfigModel saveTaskConfig(Long companyId, TaskConfigModel model) {
		Company company = getCompany(companyId);
		// Stored as the text "on" or "off", while getTaskConfigByCompany reads the same key back
		// as a Boolean.
		companyConfigManager.saveConfig(company, DefinedCompanyConfig.TASK_FOLDER_CREATE, model.isFolderCreate() ? "on" : "off");
		companyConfigManager.saveConfig(company, DefinedCompanyConfig.TASK_CALENDAR_VIEWERS, listService.toJson(model.getCalendarViewers()));
		// Returns the values as stored and read back, not the model that was passed in.
		return getTaskConfigByCompany(companyId);
	}

	/**
	 * Loads the whole config only to test the user against the viewer circle.
	 */
	public boolean isTaskCalendarViewer(Long companyId, Long userId) {
		return listService.inCircle(userId, getTaskConfigByCompany(companyId).getCalendarViewers());
	}

	/**
	 * Runs once per company: the flag set at the end makes later calls return at once. The flag is
	 * saved after the issue type, so if create throws, the transaction ends without the flag.
	 */
	public void createDefaultEnvironment(Long companyId) {
		if (isInitApplied(companyId)) {
			return;
		}
		try {
			issueTypeWebService.create(companyId, objectMapper.readValue(DEFAULT_ISSUE_TYPE, TaskIssueTypePolicyModel.class));
		} catch (IOException e) {
			// Wraps the checked IOException so that the method declares no checked exception.
			throw new IllegalStateException(e);
		}
		companyConfigManager.saveConfig(getCompany(companyId), DefinedCompanyConfig.TASK_INIT_APPLIED, "true");
	}

	public boolean isInitApplied(Long companyId) {
		return (Boolean) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.TASK_INIT_APPLIED);
	}
}
