package com.evladex.go.scheduler.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The job to run now: its group and name, and the host whose scheduler runs it.
 */
@Getter
@Setter
@NoArgsConstructor
public class JobInvokeParameter {

	private String hostName;
	private String jobGroup;
	private String jobName;
}
