/*
 * Quartz job that looks up the AdminJobWorker named by the job data's worker group and name and
 * hands it to AdminJobRunner. Quartz creates the instance, and the scheduler's autowiring job
 * factory fills its fields. If the merged data holds an admin job id, it resumes that recorded
 * run. Otherwise it starts a new run, passing the requester id only if the firing carried one.
 */
package com.evladex.go.scheduler.job;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

import com.evladex.go.scheduler.service.AdminJobRunner;
import com.evladex.go.scheduler.service.AdminJobWorker;
import com.evladex.go.scheduler.service.QuartzSchedulerService;

/**
 * The Quartz job of an AdminJobWorker: a new recorded run, or the run of recorded items (a retry)
 * when the job data names one.
 */
@DisallowConcurrentExecution
public class AdminWorkerJob implements Job {

	@Autowired
	private QuartzSchedulerService schedulerService;

	@Autowired
	private AdminJobRunner runner;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getMergedJobDataMap();
		AdminJobWorker worker = schedulerService.getWorker(data.getString(QuartzSchedulerService.WORKER_GROUP), data.getString(QuartzSchedulerService.WORKER_NAME));
		// A job whose worker cannot be found fails the firing instead of silently doing nothing.
		if (worker == null) {
			throw new JobExecutionException("no worker for " + context.getJobDetail().getKey());
		}
		try {
			if (data.containsKey(QuartzSchedulerService.ADMIN_JOB_ID)) {
				runner.runRecorded(worker, data.getLong(QuartzSchedulerService.ADMIN_JOB_ID));
			} else {
				runner.run(worker, data.containsKey(QuartzSchedulerService.REQUESTER_ID) ? data.getLong(QuartzSchedulerService.REQUESTER_ID) : null);
			}
		} catch (RuntimeException e) {
			// Runtime failures are wrapped so Quartz sees the firing as failed. Failures of single
			// items are already caught inside the runner and never reach here.
			throw new JobExecutionException(e);
		}
	}
}
