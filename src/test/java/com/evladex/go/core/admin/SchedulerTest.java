/*
 * Drives the global Quartz scheduler and each host's admin scheduler through the system admin API.
 * It lists jobs, toggles standby with pause and resume, invokes a job by group and name, and
 * retries the failed items of a recorded admin job. The class setup stores the admin url's port as
 * "webadmin_port", which the per-host calls through /internal use to reach this server. Invoked
 * jobs finish in the background, so waitForRun polls the admin job list until the newest run
 * reaches a status.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The program's Quartz schedulers as the system admin runs them, and the background admin jobs
 * they record.
 */
public class SchedulerTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		AdminSupport.setting("webadmin_port", String.valueOf(AdminSupport.port(GoServer.adminUrl("/"))));
	}

	@Test
	public void pauseResumeAndListTheSchedulers() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		Reply global = sys.get(GoServer.adminUrl("/ad/api/scheduler/global/jobs"));
		// A "standby" of false means the scheduler is running.
		assertTrue(global.body, global.body.contains("\"jobName\":\"MailDomainSyncJob\"") && global.body.contains("\"standby\":false"));
		sys.send("PUT", GoServer.adminUrl("/ad/api/scheduler/global/pause"), null);
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/scheduler/global/jobs")).body.contains("\"standby\":true"));
		sys.send("PUT", GoServer.adminUrl("/ad/api/scheduler/global/resume"), null);
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/scheduler/global/jobs")).body.contains("\"standby\":false"));

		// each host's admin scheduler answers through the host's /internal servlet
		Reply admin = sys.get(GoServer.adminUrl("/ad/api/scheduler/admin/jobs"));
		assertTrue(admin.body, admin.body.contains("\"jobName\":\"SyncDataJob\""));
		// The host name of the admin scheduler is taken from the job list, so no host name is
		// hard-coded.
		String host = AdminSupport.field(admin.body, "hostName");
		// Pause is sent as POST and resume as PUT, and both forms are accepted.
		assertEquals(200, sys.post(GoServer.adminUrl("/ad/api/scheduler/admin/pause?hostName=" + host), null).status);
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/scheduler/admin/jobs")).body.contains("\"standby\":true"));
		sys.send("PUT", GoServer.adminUrl("/ad/api/scheduler/admin/resume?hostName=" + host), null);
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/scheduler/admin/jobs")).body.contains("\"standby\":false"));
		// Rounding the status down to its hundred, for example 404 to 400, lets any 4xx answer
		// pass for an unknown host.
		assertEquals(400, sys.post(GoServer.adminUrl("/ad/api/scheduler/admin/pause?hostName=nohost"), null).status / 100 * 100);
		// schedulers are the system admin's
		assertEquals(302, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/scheduler/global/jobs")).status);
	}

	@Test
	public void invokeAJobListItsRunAndRetryWhatFailed() throws Exception {
		// MERGE keyed on id lets reruns reuse row 1700 rather than add a duplicate domain for the
		// sync to push.
		GoServer.execute("MERGE INTO go_mail_domains (id, mailDomain, createdAt) KEY (id) VALUES (1700, 'sched.example.net', CURRENT_TIMESTAMP)");
		// Pointing the mail admin url at port 1 makes the sync's call fail, so the run ends FAILED
		// with this domain as a failed item.
		AdminSupport.setting("mail_admin_url", "http://localhost:1");
		Http sys = AdminSupport.systemAdmin();
		assertEquals(200, sys.post(GoServer.adminUrl("/ad/api/scheduler/global/invoke"), "{\"jobGroup\":\"MAIL\",\"jobName\":\"MailDomainSyncJob\"}").status);
		String failed = waitForRun(sys, "FAILED");
		String jobId = AdminSupport.field(failed, "id");
		Reply items = sys.get(GoServer.adminUrl("/ad/api/system/adminjob/" + jobId + "/item/fail"));
		assertTrue(items.body, items.body.contains("\"data\":\"sched.example.net\""));

		MailAdminStub mailServer = MailAdminStub.start(0);
		try {
			AdminSupport.setting("mail_admin_url", mailServer.url());
			// Retrying all failed items of the run starts a new run once the stub mail server is
			// reachable.
			assertEquals(200, sys.post(GoServer.adminUrl("/ad/api/system/adminjob/retry/all/" + jobId), null).status);
			String retried = waitForRun(sys, "DONE");
			// The new run records the failed run it retried.
			assertEquals(jobId, AdminSupport.field(retried, "retryOfJobId"));
			assertTrue(mailServer.hasDomain("sched.example.net"));
		} finally {
			mailServer.stop();
			// The domain row is removed even if the retry fails.
			GoServer.execute("DELETE FROM go_mail_domains WHERE id = 1700");
		}
		// An unknown job name in a known group gives 404.
		assertEquals(404, sys.post(GoServer.adminUrl("/ad/api/scheduler/global/invoke"), "{\"jobGroup\":\"MAIL\",\"jobName\":\"NoJob\"}").status);
		assertEquals(403, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/system/adminjob/list")).status);
		// the data sync runs only with a sync data folder set (go.sync.data.dir)
		assertEquals(404, sys.post(GoServer.adminUrl("/ad/api/system/sync/job"), null).status);
	}

	/** The newest system job run once it has the status (the list is newest first). */
	private static String waitForRun(Http sys, String status) throws Exception {
		// 50 tries at 200 ms each wait about 10 seconds before failing.
		for (int i = 0; i < 50; i++) {
			String list = sys.get(GoServer.adminUrl("/ad/api/system/adminjob/list")).body;
			// The substring starts at the first list entry, so the status read from it belongs to
			// the newest run; an empty list gives "" and the loop keeps polling.
			String first = list.contains("\"data\":[{") ? list.substring(list.indexOf("\"data\":[{")) : "";
			if (status.equals(AdminSupport.field(first, "status"))) {
				return first;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no run " + status);
	}
}
