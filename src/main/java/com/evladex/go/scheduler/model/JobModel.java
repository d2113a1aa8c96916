package com.evladex.go.scheduler.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A job of a scheduler: its key, when it fires, and whether its scheduler stands by (paused).
 */
@Getter
@Setter
@NoArgsConstructor
public class JobModel {

	private String hostName;
	private String schedulerId;
	private String jobGroup;
	private String jobName;
	private String description;
	/** The cron expression of its schedule; null for a job that runs only when invoked. */
	private String cron;
	private Date previousFireTime;
	private Date nextFireTime;
	private boolean standby;
}
