package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One run of a background admin job (a Quartz job of the program): what it worked on comes as
 * its items (AdminJobItem). A company's job has its company id; a system job has none.
 */
@Entity
@Table(name = "go_admin_jobs")
@Getter
@Setter
@NoArgsConstructor
public class AdminJob {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String jobGroup;

	private String jobName;

	@Enumerated(EnumType.STRING)
	private JobStatus status = JobStatus.READY;

	/** Who started it (null for a scheduled run). */
	private Long requesterId;

	/** The job whose failed items this run retries. */
	private Long retryOfJobId;

	private int totalCount;

	private int successCount;

	private int failCount;

	private Date startedAt = new Date();

	private Date finishedAt;

	/** Removed with the run. */
	@OneToMany(cascade = CascadeType.REMOVE)
	@JoinColumn(name = "jobId", insertable = false, updatable = false)
	private List<AdminJobItem> items = new ArrayList<>();

	public enum JobStatus {
		READY, RUNNING, DONE, FAILED, CANCELLED;

		/** Not finished yet: ready or running. */
		public boolean isRunning() {
			return this == READY || this == RUNNING;
		}

		/** Done, failed (some items failed) or cancelled: its result can be read. */
		public boolean isFinished() {
			return !isRunning();
		}
	}
}
