/*
 * AdminJobWorker that counts each company's active users and stores the number as a service config
 * value keyed by company id. items lists company ids as strings, and the runner calls process once
 * per id, so each company succeeds or fails on its own. With no cron it runs only when triggered,
 * on the one-thread ADMIN_SERIAL scheduler.
 */
package com.evladex.go.scheduler.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.scheduler.service.AdminJobWorker;
import com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId;

/**
 * When invoked (GET /system/count/user), counts each company's active users into the system
 * setting "company_user_count.{id}" (one item a company).
 */
@Component
public class CountCompanyUsersWorker implements AdminJobWorker {

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserService userService;

	@Autowired
	private ConfigProvider configProvider;

	@Override
	public SchedulerId schedulerId() {
		return SchedulerId.ADMIN_SERIAL;
	}

	@Override
	public String jobGroup() {
		return "BATCH";
	}

	@Override
	public String jobName() {
		return "CountCompanyUsersJob";
	}

	@Override
	public String description() {
		return "Counts the active users of each company";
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
	public void process(String companyId) {
		// The count asks for the active users of a one-element id list. For company 42 the key is
		// company_user_count.42, with the count stored as text. A non-numeric id throws
		// NumberFormatException, failing only that item.
		int count = userService.getActiveUsers(Collections.singletonList(Long.valueOf(companyId))).size();
		configProvider.saveServiceConfig("company_user_count." + companyId, String.valueOf(count));
	}
}
