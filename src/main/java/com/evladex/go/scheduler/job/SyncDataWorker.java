/*
 * AdminJobWorker that exports each company's active users as an indented JSON array to
 * company-{id}.json, in the folder given by SyncDataProperties. items lists company ids, and
 * process writes one file per id, overwriting any earlier export. It has no cron and runs on the
 * ADMIN scheduler only when triggered.
 */
package com.evladex.go.scheduler.job;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.properties.SyncDataProperties;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.scheduler.service.AdminJobWorker;
import com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * When invoked, writes each company's active users (id, login id, mail, name, employee number,
 * status) to company-{id}.json in the sync data folder, for linked systems to read (one item a
 * company).
 */
@Component
public class SyncDataWorker implements AdminJobWorker {

	@Autowired
	private SyncDataProperties properties;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserService userService;

	/**
	 * One mapper serves every item. INDENT_OUTPUT pretty-prints, so each user object spans several
	 * lines.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

	@Override
	public SchedulerId schedulerId() {
		return SchedulerId.ADMIN;
	}

	@Override
	public String jobGroup() {
		return "DEFAULT";
	}

	@Override
	public String jobName() {
		return "SyncDataJob";
	}

	@Override
	public String description() {
		return "Writes the users of each company to the sync data folder";
	}

	@Override
	public String cron() {
		return null;
	}

	@Override
	public List<String> items() {
		List<String> ids = new ArrayList<>();
		for (Company company : companyService.getAllCompanies()) {
			ids.add(String.valueOf(company.getId()));
		}
		return ids;
	}

	@Override
	public void process(String companyId) throws IOException {
		// The check runs per item, so with no folder configured every item fails with this message
		// recorded, instead of the run aborting.
		if (StringUtil.isEmpty(properties.getDataDir())) {
			throw new IOException("no sync data folder (go.sync.data.dir)");
		}
		List<Map<String, Object>> users = new ArrayList<>();
		for (User user : userService.getActiveUsers(java.util.Collections.singletonList(Long.valueOf(companyId)))) {
			// LinkedHashMap keeps insertion order, so each JSON object lists id, loginId, email,
			// name, employeeNumber, status in that order.
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", user.getId());
			row.put("loginId", user.getLoginId());
			row.put("email", user.getEmail());
			row.put("name", user.getName());
			row.put("employeeNumber", user.getEmployeeNumber());
			// Status is written through getValue rather than as the enum name. A user with a null
			// status throws here, failing that company's item.
			row.put("status", user.getStatus().getValue());
			users.add(row);
		}
		File folder = new File(properties.getDataDir());
		// The folder is created on demand. The result of mkdirs is not checked, so a folder that
		// cannot be made surfaces as an IOException from the write below.
		folder.mkdirs();
		// For company 7 the file is company-7.json.
		objectMapper.writeValue(new File(folder, "company-" + companyId + ".json"), users);
	}
}
