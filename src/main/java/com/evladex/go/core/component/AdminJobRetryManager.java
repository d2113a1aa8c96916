/*
 * Both public retry methods load the original run and the items to retry, then pass them to retry.
 * retry checks the caller, the item and data counts, and the scheduler's worker. It then saves a
 * new run that points back to the original, with one new item per old item, and has the scheduler
 * start that run only after the transaction commits. getJobItemItemModel is a plain lookup of one
 * item.
 */
package com.evladex.go.core.component;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.AdminJobItem;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AdminJobItemModel;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.scheduler.service.QuartzSchedulerService;

/**
 * Retries items of an admin job run: a new run (copying the items, or new data for them) that the
 * serial scheduler does once. A system admin retries any run, a site admin his company's.
 */
@Component
public class AdminJobRetryManager {

	@Autowired
	private AdminJobRepository jobRepository;

	@Autowired
	private AdminJobItemRepository itemRepository;

	@Autowired
	private QuartzSchedulerService schedulerService;

	@Autowired
	private UserService userService;

	/** Retries every failed item of the run; jobData, when given, replaces their data in order. */
	@Transactional
	public Long retryAllFailedJobItems(Long jobId, Long userId, List<String> jobData) {
		// getJob throws NotFoundException for a null or unknown run id before any item is read.
		List<AdminJobItem> failed = itemRepository.findByJobIdAndStatus(getJob(jobId).getId(), AdminJobItem.ItemStatus.FAIL);
		return retry(getJob(jobId), failed, jobData, userId);
	}

	/** Retries the named items of the run; data, when given, replaces their data in order. */
	@Transactional
	public Long retryNewJobWithDataCopy(Long jobId, List<Long> itemIds, List<String> data, Long userId) {
		AdminJob job = getJob(jobId);
		// A null or empty id list yields no items, so an empty list later fails in retry with
		// InvalidArgumentException.
		List<AdminJobItem> items = itemIds == null || itemIds.isEmpty() ? new ArrayList<>() : itemRepository.findByJobIdAndIdIn(jobId, itemIds);
		// Any id that is not an item of this run makes the sizes differ, so the whole request is
		// refused rather than partly retried.
		if (itemIds == null || items.size() != itemIds.size()) {
			throw new NotFoundException();
		}
		return retry(job, items, data, userId);
	}

	public AdminJobItemModel getJobItemItemModel(Long itemId) {
		AdminJobItem item = itemId == null ? null : itemRepository.findOne(itemId);
		if (item == null) {
			throw new NotFoundException();
		}
		return new AdminJobItemModel(item);
	}

	private Long retry(AdminJob job, List<AdminJobItem> items, List<String> data, Long userId) {
		User user = userId == null ? null : userService.get(userId);
		boolean systemAdmin = user != null && user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN);
		// A system admin may retry any run; anyone else needs the run to have a company equal to
		// their own, so a run with no company is open only to system admins.
		if (user == null || (!systemAdmin && (job.getCompanyId() == null || !job.getCompanyId().equals(user.getCompanyId())))) {
			throw new UnauthorizedException();
		}
		// Null or empty data keeps each item's own data; otherwise the sizes must match, e.g. 3
		// items with 2 data strings are refused.
		if (items.isEmpty() || (data != null && !data.isEmpty() && data.size() != items.size())) {
			throw new InvalidArgumentException();
		}
		// The worker is checked before anything is saved, so an unrunnable job leaves no new run
		// behind.
		if (schedulerService.getWorker(job.getJobGroup(), job.getJobName()) == null) {
			throw new NotFoundException("no job " + job.getJobGroup() + "." + job.getJobName());
		}
		AdminJob retry = new AdminJob();
		retry.setCompanyId(job.getCompanyId());
		retry.setJobGroup(job.getJobGroup());
		retry.setJobName(job.getJobName());
		retry.setRequesterId(userId);
		retry.setRetryOfJobId(job.getId());
		retry.setTotalCount(items.size());
		// The run is saved first because each new item needs its generated id.
		retry = jobRepository.save(retry);
		for (int i = 0; i < items.size(); i++) {
			// Data replaces item data by position: data[i] goes with items[i].
			itemRepository.save(new AdminJobItem(retry.getId(), data != null && !data.isEmpty() ? data.get(i) : items.get(i).getData()));
		}
		// These are copied into locals so the anonymous callback below can capture them.
		Long retryId = retry.getId();
		String group = job.getJobGroup();
		String name = job.getJobName();
		// Starting after commit lets the scheduler see the committed run and items; on rollback
		// nothing starts. This needs an active transaction, which the @Transactional callers
		// provide.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void afterCommit() {
				schedulerService.runRecordedJob(retryId, group, name);
			}
		});
		return retryId;
	}

	private AdminJob getJob(Long jobId) {
		// A null id is treated as not found without querying.
		AdminJob job = jobId == null ? null : jobRepository.findOne(jobId);
		if (job == null) {
			throw new NotFoundException();
		}
		return job;
	}
}
