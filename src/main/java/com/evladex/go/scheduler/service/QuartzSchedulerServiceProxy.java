/*
 * Lets the system admin see and drive three kinds of Quartz schedulers. The global and the admin
 * serial scheduler run in this process and are handled by passing a SchedulerId to
 * QuartzSchedulerService. Each host's admin scheduler is reached over HTTP through
 * InternalApiExecutor, by host id and the "admin" service type. The job listing skips hosts that
 * do not answer, while a command to one host throws when the host is unknown or does not answer
 * with a 2xx status.
 */
package com.evladex.go.scheduler.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.InternalApiExecutor;
import com.evladex.go.core.domain.Host;
import com.evladex.go.core.repository.HostRepository;
import com.evladex.go.scheduler.model.JobInvokeParameter;
import com.evladex.go.scheduler.model.JobModel;
import com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The schedulers as the system admin controls them: the global and the serial scheduler here,
 * the admin scheduler of each host through that host's /internal servlet (admin service).
 */
@Service
public class QuartzSchedulerServiceProxy {

	/**
	 * Service type handed to InternalApiExecutor to reach each host's admin service.
	 */
	private static final String ADMIN = "admin";

	@Autowired
	private QuartzSchedulerService service;

	@Autowired
	private InternalApiExecutor internalApiExecutor;

	@Autowired
	private HostRepository hostRepository;

	/**
	 * Turns the hosts' raw JSON answers into JobModel objects.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	public Collection<JobModel> getGlobalSchedulerJobs() {
		return service.getJobs(SchedulerId.GLOBAL);
	}

	public void standbyGlobalScheduler() {
		service.standby(SchedulerId.GLOBAL);
	}

	public void resumeGlobalScheduler() {
		service.resume(SchedulerId.GLOBAL);
	}

	public void triggerGlobalSchedulerJobs(String jobGroup, String jobName) {
		service.triggerJob(SchedulerId.GLOBAL, jobGroup, jobName);
	}

	/** The admin scheduler jobs of every registered host that answers. */
	public Collection<JobModel> getAdminSchedulerJobs() {
		List<JobModel> jobs = new ArrayList<>();
		// Hosts are visited in host-name order, so the jobs come out grouped by host in that
		// order.
		for (Host host : hostRepository.findAllByOrderByHostNameAsc()) {
			ResponseEntity<String> response = internalApiExecutor.executeByServiceType(host.getHostId(), "/internal/scheduler/local/jobs", ADMIN,
					HttpMethod.GET, String.class).orElse(null);
			// A host with no answer or a non-2xx status is skipped rather than failing the whole
			// listing.
			if (response == null || !response.getStatusCode().is2xxSuccessful()) {
				continue;
			}
			try {
				// The jobs are read from a "data" array; when that key is absent, path() yields a
				// missing node that iterates nothing, so the host adds no jobs.
				for (JsonNode node : objectMapper.readTree(response.getBody()).path("data")) {
					JobModel job = objectMapper.treeToValue(node, JobModel.class);
					// The host name lets the admin tell the hosts' jobs apart and pass that name
					// back to the per-host commands.
					job.setHostName(host.getHostName());
					jobs.add(job);
				}
			} catch (IOException e) {
				// One unreadable body ends the whole call, and the jobs collected from earlier
				// hosts are not returned.
				throw new InvalidArgumentException("unreadable job list of " + host.getHostName());
			}
		}
		return jobs;
	}

	public void standByAdminSchedulerJobs(String hostName) {
		callHost(hostName, "/internal/scheduler/local/pause", HttpMethod.PUT, null);
	}

	public void resumeAdminScheduler(String hostName) {
		callHost(hostName, "/internal/scheduler/local/resume", HttpMethod.PUT, null);
	}

	public void invokeAdminScheduler(String hostName, String jobGroup, String jobName) {
		JobInvokeParameter param = new JobInvokeParameter();
		param.setJobGroup(jobGroup);
		param.setJobName(jobName);
		callHost(hostName, "/internal/scheduler/local/invoke", HttpMethod.POST, param);
	}

	public Collection<JobModel> getAdminSerialSchedulerJobs() {
		return service.getJobs(SchedulerId.ADMIN_SERIAL);
	}

	public void standbyAdminSerialScheduler() {
		service.standby(SchedulerId.ADMIN_SERIAL);
	}

	public void resumeAdminSerialScheduler() {
		service.resume(SchedulerId.ADMIN_SERIAL);
	}

	/** The serial scheduler is one for the cluster, so the host name does not pick another. */
	public void triggerAdminSerialSchedulerJobs(String hostName, String jobGroup, String jobName) {
		service.triggerJob(SchedulerId.ADMIN_SERIAL, jobGroup, jobName);
	}

	private void callHost(String hostName, String path, HttpMethod method, Object body) {
		// A null name skips the lookup and ends in the not-found case; the lookup ignores case.
		Host host = hostName == null ? null : hostRepository.findFirstByHostNameIgnoreCase(hostName);
		if (host == null) {
			throw new NotFoundException("no host named " + hostName);
		}
		// This is the overload that takes a body; the PUT commands pass null.
		ResponseEntity<String> response = internalApiExecutor.executeByServiceType(host.getHostId(), path, ADMIN, method, body, String.class).orElse(null);
		if (response == null || !response.getStatusCode().is2xxSuccessful()) {
			// Both an absent answer and a non-2xx status end here, and the message carries the
			// status when there is one.
			throw new InvalidArgumentException("host " + hostName + " did not take " + path + ": " + (response == null ? "no answer" : response.getStatusCode()));
		}
	}
}
