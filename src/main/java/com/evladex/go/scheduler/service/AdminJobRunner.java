/*
 * Executes an AdminJobWorker and keeps its progress in the AdminJob and AdminJobItem repositories.
 * run records a new job with one item per worker item, then delegates to runRecorded;
 * AdminWorkerJob also calls runRecorded directly for retries. runRecorded processes items one at a
 * time, catching each failure, and ends with counts and a DONE or FAILED status.
 */
package com.evladex.go.scheduler.service;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.AdminJobItem;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;

/**
 * Runs a worker's items and records the run (AdminJob) and each item (AdminJobItem).
 */
@Component
public class AdminJobRunner {

	private static final Logger log = LoggerFactory.getLogger(AdminJobRunner.class);

	@Autowired
	private AdminJobRepository jobRepository;

	@Autowired
	private AdminJobItemRepository itemRepository;

	/** A new run of the worker over its current items. */
	public AdminJob run(AdminJobWorker worker, Long requesterId) {
		AdminJob job = new AdminJob();
		job.setCompanyId(worker.companyId());
		job.setJobGroup(worker.jobGroup());
		job.setJobName(worker.jobName());
		job.setRequesterId(requesterId);
		// The job is saved first so its generated id exists before any item references it.
		job = jobRepository.save(job);
		for (String data : worker.items()) {
			// Items are stored up front, so a later retry works on this snapshot rather than on
			// what items() would return then.
			itemRepository.save(new AdminJobItem(job.getId(), data));
		}
		return runRecorded(worker, job.getId());
	}

	/** Does the recorded items of the run that are not done yet. */
	public AdminJob runRecorded(AdminJobWorker worker, Long jobId) {
		// An unknown id gives no job, and the next line then throws, failing the Quartz firing.
		AdminJob job = jobRepository.findOne(jobId);
		job.setStatus(AdminJob.JobStatus.RUNNING);
		job.setStartedAt(new Date());
		jobRepository.save(job);
		List<AdminJobItem> items = itemRepository.findByJobId(jobId);
		int success = 0;
		int fail = 0;
		for (AdminJobItem item : items) {
			// Items that already succeeded are counted but not rerun, so a retry redoes only
			// failed or pending ones. For example, with 10 items and 3 earlier failures, 7 are
			// skipped and 3 processed; if 1 fails again, the job ends with total 10, success 9,
			// fail 1.
			if (item.getStatus() == AdminJobItem.ItemStatus.SUCCESS) {
				success++;
				continue;
			}
			try {
				worker.process(item.getData());
				item.setStatus(AdminJobItem.ItemStatus.SUCCESS);
				item.setMessage(null);
				success++;
			} catch (Exception e) {
				log.warn("admin job {} item {} failed: {}", jobId, item.getData(), e.getMessage());
				item.setStatus(AdminJobItem.ItemStatus.FAIL);
				// valueOf turns a null exception message into the text "null".
				item.setMessage(String.valueOf(e.getMessage()));
				fail++;
			}
			itemRepository.save(item);
		}
		job.setTotalCount(items.size());
		job.setSuccessCount(success);
		job.setFailCount(fail);
		// A single failed item marks the whole run FAILED, while the successful items keep
		// SUCCESS.
		job.setStatus(fail == 0 ? AdminJob.JobStatus.DONE : AdminJob.JobStatus.FAILED);
		job.setFinishedAt(new Date());
		return jobRepository.save(job);
	}
}
