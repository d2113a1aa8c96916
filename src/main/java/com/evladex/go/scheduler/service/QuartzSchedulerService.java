/*
 * Creates and owns three in-memory Quartz schedulers, one per SchedulerId. Every AdminJobWorker
 * bean is registered as a durable AdminWorkerJob on the scheduler its schedulerId names. Cron
 * triggers are added only under the admin profile, so other nodes run jobs only when triggered.
 * The job data keys below carry the worker identity, the recorded run id and the requester from
 * triggerJob and runRecordedJob into AdminWorkerJob, which finds its worker through getWorker.
 */
package com.evladex.go.scheduler.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.spi.TriggerFiredBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.v2.UnexpectedException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.scheduler.job.AdminWorkerJob;
import com.evladex.go.scheduler.model.JobModel;

/**
 * The program's Quartz schedulers (in memory): GLOBAL (the cluster's scheduled jobs), ADMIN (the
 * jobs of this node) and ADMIN_SERIAL (one at a time: retries). Each AdminJobWorker is a durable
 * job of its scheduler; its schedule (cron) fires on the admin side only. Standby pauses a
 * scheduler, resume starts it again.
 */
@Service
public class QuartzSchedulerService {

	private static final Logger log = LoggerFactory.getLogger(QuartzSchedulerService.class);

	/**
	 * Keys of the Quartz job data that AdminWorkerJob reads. The worker keys are set on every job
	 * detail; the requester is set per firing and the admin job id per retry.
	 */
	public static final String WORKER_GROUP = "workerGroup";
	public static final String WORKER_NAME = "workerName";
	public static final String ADMIN_JOB_ID = "adminJobId";
	public static final String REQUESTER_ID = "requesterId";

	public enum SchedulerId {
		GLOBAL, ADMIN, ADMIN_SERIAL
	}

	/**
	 * With required=false and an empty default, having no worker beans leaves the schedulers
	 * without jobs instead of failing startup.
	 */
	@Autowired(required = false)
	private List<AdminJobWorker> workers = new ArrayList<>();

	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	@Autowired
	private Environment environment;

	/**
	 * Filled in init, in SchedulerId order; get throws for an id that has not been put.
	 */
	private final Map<SchedulerId, Scheduler> schedulers = new EnumMap<>(SchedulerId.class);

	@PostConstruct
	void init() throws SchedulerException {
		boolean adminSide = environment.acceptsProfiles("admin");
		// One random suffix per service instance keeps the instance names unique, because
		// StdSchedulerFactory hands back an already registered scheduler when the instance name
		// matches.
		String suffix = UUID.randomUUID().toString();
		for (SchedulerId id : SchedulerId.values()) {
			Properties properties = new Properties();
			properties.put("org.quartz.scheduler.instanceName", "go-" + id + "-" + suffix);
			properties.put("org.quartz.scheduler.skipUpdateCheck", "true");
			properties.put("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
			// ADMIN_SERIAL has one thread, so its jobs, retries included, run one after another.
			// The other schedulers run up to two at once.
			properties.put("org.quartz.threadPool.threadCount", id == SchedulerId.ADMIN_SERIAL ? "1" : "2");
			properties.put("org.quartz.threadPool.makeThreadsDaemons", "true");
			// RAMJobStore keeps jobs and triggers in memory only, so they are rebuilt from the
			// worker beans at each startup.
			properties.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
			// Quartz creates a new job instance for each firing. This factory autowires it so that
			// AdminWorkerJob's @Autowired fields are filled.
			scheduler.setJobFactory(new SpringBeanJobFactory() {
				@Override
				protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
					Object job = super.createJobInstance(bundle);
					beanFactory.autowireBean(job);
					return job;
				}
			});
			for (AdminJobWorker worker : workers) {
				if (worker.schedulerId() == id) {
					JobDetail detail = JobBuilder.newJob(AdminWorkerJob.class).withIdentity(worker.jobName(), worker.jobGroup())
							.withDescription(worker.description()).usingJobData(WORKER_GROUP, worker.jobGroup())
							.usingJobData(WORKER_NAME, worker.jobName()).storeDurably().build();
					// replace=true overwrites a job with the same key. Storing it durably keeps it
					// without any trigger, so triggerJob can still fire it on demand.
					scheduler.addJob(detail, true);
					// The cron trigger reuses the job's name and group as its key. An invalid cron
					// expression throws here and aborts init.
					if (adminSide && worker.cron() != null) {
						scheduler.scheduleJob(TriggerBuilder.newTrigger().forJob(detail).withIdentity(worker.jobName(), worker.jobGroup())
								.withSchedule(CronScheduleBuilder.cronSchedule(worker.cron())).build());
					}
				}
			}
			// Each scheduler is started only after all its jobs are added, and only then put in
			// the map.
			scheduler.start();
			schedulers.put(id, scheduler);
		}
	}

	@PreDestroy
	void shutdown() {
		for (Scheduler scheduler : schedulers.values()) {
			try {
				// The false argument means running jobs are not waited for. A scheduler that fails
				// to shut down is logged, and the rest are still shut down.
				scheduler.shutdown(false);
			} catch (SchedulerException e) {
				log.warn("scheduler did not shut down", e);
			}
		}
	}

	public void standby(SchedulerId id) {
		// Standby stops triggers from firing without removing them; resume restarts firing by
		// calling start.
		try {
			get(id).standby();
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	public void resume(SchedulerId id) {
		try {
			get(id).start();
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	public boolean isStandby(SchedulerId id) {
		try {
			return get(id).isInStandbyMode();
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	public Collection<JobModel> getJobs(SchedulerId id) {
		Scheduler scheduler = get(id);
		List<JobModel> jobs = new ArrayList<>();
		try {
			// Every group is listed, including a RETRY job from runRecordedJob while its one-shot
			// trigger is still stored.
			for (JobKey key : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
				JobModel model = new JobModel();
				model.setHostName(ServiceEnvironmentHolder.getHostName());
				model.setSchedulerId(id.name());
				model.setJobGroup(key.getGroup());
				model.setJobName(key.getName());
				model.setDescription(scheduler.getJobDetail(key).getDescription());
				// Standby belongs to the whole scheduler, so every job of one id reports the same
				// value.
				model.setStandby(scheduler.isInStandbyMode());
				// If a job has several triggers, the last one iterated sets the fire times. cron
				// is taken only from a CronTrigger.
				for (Trigger trigger : scheduler.getTriggersOfJob(key)) {
					if (trigger instanceof org.quartz.CronTrigger) {
						model.setCron(((org.quartz.CronTrigger) trigger).getCronExpression());
					}
					model.setPreviousFireTime(trigger.getPreviousFireTime());
					model.setNextFireTime(trigger.getNextFireTime());
				}
				jobs.add(model);
			}
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
		// Jobs are sorted by the text group.name, so BATCH.CountCompanyUsersJob comes before
		// MAIL.MailDomainSyncJob.
		jobs.sort((a, b) -> (a.getJobGroup() + "." + a.getJobName()).compareTo(b.getJobGroup() + "." + b.getJobName()));
		return jobs;
	}

	/**
	 * Runs the job now (when the scheduler stands by, once it resumes).
	 */
	public void triggerJob(SchedulerId id, String jobGroup, String jobName) {
		triggerJob(id, jobGroup, jobName, null);
	}

	public void triggerJob(SchedulerId id, String jobGroup, String jobName, Long requesterId) {
		Scheduler scheduler = get(id);
		// valueOf maps a null argument to the text "null", which names no registered job, so null
		// arguments end in NotFoundException.
		JobKey key = new JobKey(String.valueOf(jobName), String.valueOf(jobGroup));
		try {
			if (!scheduler.checkExists(key)) {
				throw new NotFoundException("no job " + key + " on the " + id + " scheduler");
			}
			org.quartz.JobDataMap data = new org.quartz.JobDataMap();
			if (requesterId != null) {
				data.put(REQUESTER_ID, requesterId);
			}
			// Quartz merges this data over the job's own data, so AdminWorkerJob sees the worker
			// keys plus the requester. Without a requester id, the new run has a null requester.
			scheduler.triggerJob(key, data);
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	/**
	 * Runs an admin job run whose items are recorded already (a retry) once, on the serial
	 * scheduler, by the worker of the group and name.
	 */
	public void runRecordedJob(Long adminJobId, String workerGroup, String workerName) {
		// The key retry-{id} in group RETRY is the same for every retry of one run, so scheduling
		// a second retry while the first is still stored fails and is reported as
		// UnexpectedException. The job is not durable, so Quartz removes it after its single
		// firing.
		JobDetail detail = JobBuilder.newJob(AdminWorkerJob.class).withIdentity("retry-" + adminJobId, "RETRY")
				.withDescription("retry of " + workerGroup + "." + workerName).usingJobData(WORKER_GROUP, workerGroup)
				.usingJobData(WORKER_NAME, workerName).usingJobData(ADMIN_JOB_ID, adminJobId).build();
		try {
			get(SchedulerId.ADMIN_SERIAL).scheduleJob(detail, TriggerBuilder.newTrigger().startNow().build());
		} catch (SchedulerException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	/** The worker of the job, or null. */
	public AdminJobWorker getWorker(String jobGroup, String jobName) {
		// Linear search by group and name. If two workers share a key, the first one wins; a null
		// group or name matches nothing.
		return workers.stream().filter(worker -> worker.jobGroup().equals(jobGroup) && worker.jobName().equals(jobName)).findFirst().orElse(null);
	}

	private Scheduler get(SchedulerId id) {
		Scheduler scheduler = schedulers.get(id);
		// Reached only for an id that init did not put in the map.
		if (scheduler == null) {
			throw new NotFoundException("no scheduler " + id);
		}
		return scheduler;
	}
}
