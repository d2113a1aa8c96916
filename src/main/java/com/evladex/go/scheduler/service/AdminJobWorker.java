package com.evladex.go.scheduler.service;

import java.util.List;

/**
 * The work of a background admin job: the items it works on and how it does one. The program's
 * schedulers run it as a Quartz job (group and name), on a schedule (cron) or when invoked; each
 * run is recorded as an AdminJob with an item for each piece of work.
 */
public interface AdminJobWorker {

	QuartzSchedulerService.SchedulerId schedulerId();

	String jobGroup();

	String jobName();

	String description();

	/** The Quartz cron expression of its schedule, or null to run only when invoked. */
	String cron();

	/** The company a run works for, null for the system. */
	default Long companyId() {
		return null;
	}

	/** What a run works on now, as item data. */
	List<String> items();

	/** Does one item; an exception fails it (its message is kept). */
	void process(String data) throws Exception;
}
