package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.AdminJob;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A run of a background admin job and how it went.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminJobStatusModel {

	private Long id;
	private Long companyId;
	private String jobGroup;
	private String jobName;
	private AdminJob.JobStatus status;
	private Long requesterId;
	private Long retryOfJobId;
	private int totalCount;
	private int successCount;
	private int failCount;
	private Date startedAt;
	private Date finishedAt;

	public AdminJobStatusModel(AdminJob job) {
		this.id = job.getId();
		this.companyId = job.getCompanyId();
		this.jobGroup = job.getJobGroup();
		this.jobName = job.getJobName();
		this.status = job.getStatus();
		this.requesterId = job.getRequesterId();
		this.retryOfJobId = job.getRetryOfJobId();
		this.totalCount = job.getTotalCount();
		this.successCount = job.getSuccessCount();
		this.failCount = job.getFailCount();
		this.startedAt = job.getStartedAt();
		this.finishedAt = job.getFinishedAt();
	}

	/** The run's id, as the import controllers read it. */
	@JsonIgnore
	public Long getJobId() {
		return id;
	}

	/** The run's state, as the import controllers read it. */
	@JsonIgnore
	public AdminJob.JobStatus getJobStatus() {
		return status;
	}
}
