package com.evladex.go.works.domain;

import com.evladex.go.core.domain.AdminJob;

/**
 * A CSV import of documents into an applet: an import job (ImportJobRunner) named after the
 * applet and the user who started it.
 */
public class AppletDocImport extends AdminJob {

	public static String jobName(Long appletId, Long operatorId) {
		return "works.docs." + appletId + "." + operatorId;
	}

	/** The applet of a job so named. */
	public static Long appletId(String jobName) {
		return Long.valueOf(jobName.split("\\.")[2]);
	}
}
