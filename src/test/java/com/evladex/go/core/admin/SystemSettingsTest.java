/*
 * Covers the system admin's settings and batch endpoints. Most tests seed rows with fixed ids from
 * 2700 by SQL MERGE, call an endpoint, check the database through PartnerSupport.query and delete
 * their rows in finally. As the assertions read it, query output joins columns with spaces and
 * rows with commas, and an empty result is "". Batch dates lie in March 2031, so the seeded rows
 * do not mix with other data.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * The system admin's settings and batch triggers: licence and install reads, the chat storage
 * period, password rules, attendance records and stats, timeline GPS encryption, report series,
 * deleted works applets and vacation histories.
 */
public class SystemSettingsTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void readTheLicenceAndTheInstallState() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		String packs = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'license_packs'");
		Reply licence = sys.get(GoServer.adminUrl("/ad/api/license"));
		// "licensed" must be "true" exactly when the license_packs setting has a value, so an
		// empty query result expects "false".
		assertEquals(licence.body, String.valueOf(!packs.isEmpty()), AdminSupport.field(licence.body, "licensed"));
		assertEquals("true", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/system/installed")).body, "data"));
		Reply info = sys.get(GoServer.adminUrl("/ad/api/system/install/info"));
		assertTrue(info.body, info.body.contains("\"installed\":true") && info.body.contains("\"version\""));
		// An unknown state name is refused with 400.
		assertEquals(400, sys.get(GoServer.adminUrl("/ad/api/system/change/state/nothing")).status);
	}

	@Test
	public void keepChatsForTheStoragePeriod() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// Message 2700 is 40 days old and 2701 is new, so a 30-day period should remove only the
		// first.
		GoServer.execute("MERGE INTO go_chat_messages (id, roomId, companyId, senderId, content, createdAt) KEY (id) VALUES "
				+ "(2700, 1, 1310, 1312, 'old', DATEADD('DAY', -40, CURRENT_TIMESTAMP)), (2701, 1, 1310, 1312, 'new', CURRENT_TIMESTAMP)");
		try {
			Reply saved = sys.send("PUT", GoServer.adminUrl("/ad/api/system/storagePeriod"), "{\"used\":true,\"chatKeepDays\":30}");
			assertEquals(saved.body, "30", AdminSupport.field(saved.body, "chatKeepDays"));
			assertEquals("true", AdminSupport.field(AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/storagePeriod")).body, "used"));
			// a used period keeps a day at least; only the system admin deletes
			assertEquals(400, sys.send("PUT", GoServer.adminUrl("/ad/api/system/storagePeriod"), "{\"used\":true,\"chatKeepDays\":0}").status);
			// A site admin's delete is answered with 400, not 403.
			assertEquals(400, AdminSupport.siteAdmin().send("DELETE", GoServer.adminUrl("/ad/api/system/storagePeriod/delete"), null).status);
			assertEquals(200, sys.send("DELETE", GoServer.adminUrl("/ad/api/system/storagePeriod/delete"), null).status);
			// Only the new message survives: 2700 is 40 days old, past the 30-day period.
			assertEquals("2701", PartnerSupport.query("SELECT id FROM go_chat_messages WHERE id IN (2700, 2701)"));
		} finally {
			GoServer.execute("DELETE FROM go_chat_messages WHERE id IN (2700, 2701)");
			// The LIKE pattern removes every storage period setting the save created.
			GoServer.execute("DELETE FROM go_system_configs WHERE name LIKE 'storage_period_%'");
		}
	}

	@Test
	public void saveValidPasswordRulesOnly() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		try {
			// Two kinds are named (upper case and digit) and minKinds is 2, so the rules are
			// valid.
			Reply saved = sys.send("PUT", GoServer.adminUrl("/ad/api/system/password/rules"), "{\"upperCase\":true,\"digit\":true,\"minKinds\":2,\"maxRepeat\":3}");
			assertEquals(saved.body, 200, saved.status);
			assertEquals("2", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/system/password/rules")).body, "minKinds"));
			// more kinds than named; a site admin neither saves nor reads them
			assertEquals(400, sys.send("PUT", GoServer.adminUrl("/ad/api/system/password/rules"), "{\"digit\":true,\"minKinds\":2}").status);
			assertEquals(400, AdminSupport.siteAdmin().send("PUT", GoServer.adminUrl("/ad/api/system/password/rules"), "{\"minKinds\":0}").status);
			assertEquals(403, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/system/password/rules")).status);
			// The refused writes left the stored minKinds at 2.
			assertEquals("2", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/system/password/rules")).body, "minKinds"));
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'system_password_rules'");
		}
	}

	@Test
	public void makeAttendanceRecordsAndCountThemIntoStats() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		try {
			// The expected record count is the number of users whose status is ONLINE or SLEEP.
			String active = PartnerSupport.query("SELECT COUNT(*) FROM go_users WHERE status IN ('ONLINE', 'SLEEP')");
			// The batch runs twice, and the count equals the active users both times, so a second
			// run adds no duplicate records.
			for (int run = 0; run < 2; run++) {
				assertEquals(200, sys.get(GoServer.adminUrl("/ad/api/ehr/attnd/record/create/batch?baseDate=2031-03-04")).status);
				assertEquals(active, PartnerSupport.query("SELECT COUNT(*) FROM go_attnd_records WHERE log_date = '2031-03-04'"));
			}
			// User 2 works 09:00 to 18:30, which is 9.5 hours or 570 minutes.
			GoServer.execute("UPDATE go_attnd_records SET clockInTime = TIMESTAMP '2031-03-04 09:00:00', clockOutTime = TIMESTAMP '2031-03-04 18:30:00' "
					+ "WHERE user_id = 2 AND log_date = '2031-03-04'");
			assertEquals(200, sys.get(GoServer.adminUrl("/ad/api/ehr/attnd/stat/daily/batch?baseDate=2031-03-04")).status);
			assertEquals(200, sys.get(GoServer.adminUrl("/ad/api/ehr/attnd/stat/monthly/batch?baseDate=2031-03")).status);
			// User 2 gets one record day, one work day, no absence and 570 minutes in both stats;
			// ORDER BY puts DAILY before MONTHLY.
			assertEquals("DAILY 1 1 0 570,MONTHLY 1 1 0 570", PartnerSupport.query(
					"SELECT stat_type, recordDays, workDays, absentDays, workMinutes FROM go_attnd_stats WHERE user_id = 2 AND base_date LIKE '2031-03%' ORDER BY stat_type"));
			// User 3 has a record but no clock times, so the day counts as absent with 0 minutes.
			assertEquals("DAILY 1 0 1 0", PartnerSupport.query(
					"SELECT stat_type, recordDays, workDays, absentDays, workMinutes FROM go_attnd_stats WHERE user_id = 3 AND base_date = '2031-03-04'"));
			// A date not in yyyy-MM-dd form is refused with 400.
			assertEquals(400, sys.get(GoServer.adminUrl("/ad/api/ehr/attnd/stat/daily/batch?baseDate=04.03.2031")).status);
		} finally {
			GoServer.execute("DELETE FROM go_attnd_stats WHERE base_date LIKE '2031-03%'");
			GoServer.execute("DELETE FROM go_attnd_records WHERE log_date = '2031-03-04'");
		}
	}

	@Test
	public void encryptTheGpsOfTimelineHistories() throws Exception {
		// One row is dated 2031-03-04 and the other 2031-03-05, so a one-day range covering
		// 20310304 touches only row 2700.
		GoServer.execute("MERGE INTO go_timeline_histories (id, company_id, user_id, action, gps, gpsEncrypted, createdAt) KEY (id) VALUES "
				+ "(2700, 1, 2, 'clockin', '37.5665,126.9780', FALSE, TIMESTAMP '2031-03-04 09:00:00'), "
				+ "(2701, 1, 2, 'clockin', '37.4,127.1', FALSE, TIMESTAMP '2031-03-05 09:00:00')");
		try {
			assertEquals(200, AdminSupport.systemAdmin().get(GoServer.adminUrl("/ad/api/system/timeline/gps/encrypt?startDay=20310304&endDay=20310304")).status);
			String[] first = PartnerSupport.query("SELECT gps, gpsEncrypted FROM go_timeline_histories WHERE id = 2700").split(" ");
			// The AES key is read from the timeline_gps_key setting, the key the encryption used.
			String key = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'timeline_gps_key'");
			assertEquals("TRUE", first[1].toUpperCase());
			assertEquals("37.5665,126.9780", SecureUtil.decrypt("AES", key, first[0]));
			// Row 2701 lies outside the range, so it keeps its plain GPS and FALSE flag.
			assertEquals("37.4,127.1 FALSE", PartnerSupport.query("SELECT gps, gpsEncrypted FROM go_timeline_histories WHERE id = 2701").toUpperCase());
		} finally {
			GoServer.execute("DELETE FROM go_timeline_histories WHERE id IN (2700, 2701)");
		}
	}

	@Test
	public void makeReportSeriesAndClearDeletedRows() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// Folder 2700 repeats by the cron rule Mondays at 09:00, and folder 2701 is occasional
		// with no rule.
		GoServer.execute("MERGE INTO go_report_folders (id, company_id, name, status, reportType, repeatRule, createdAt) KEY (id) VALUES "
				+ "(2700, 1, 'weekly', 'ACTIVE', 'PERIODIC', '0 0 9 ? * MON', CURRENT_TIMESTAMP), (2701, 1, 'any', 'ACTIVE', 'OCCASIONAL', NULL, CURRENT_TIMESTAMP)");
		GoServer.execute("MERGE INTO go_works_applets (id, company_id, name, deleted, deletedAt, createdAt) KEY (id) VALUES "
				+ "(2700, 1, 'old', TRUE, DATEADD('DAY', -10, CURRENT_TIMESTAMP), CURRENT_TIMESTAMP), (2701, 1, 'recent', TRUE, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP), "
				+ "(2702, 1, 'alive', FALSE, NULL, CURRENT_TIMESTAMP)");
		GoServer.execute("MERGE INTO go_vacation_histories (id, company_id, user_id, point, reason, createdAt) KEY (id) VALUES (2700, 1, 2, -1, 'used', CURRENT_TIMESTAMP)");
		try {
			// Mondays only, once a day; a rule that is no cron expression fails the batch
			for (String day : new String[] { "20310303", "20310303", "20310304" }) {
				// 2031-03-03 is a Monday and runs twice; 2031-03-04 is a Tuesday.
				assertEquals(200, sys.get(GoServer.adminUrl("/ad/api/system/report/folder/batch?date=" + day)).status);
			}
			// One series for the Monday proves the second run added nothing and Tuesday added
			// none; the occasional folder gets no series.
			assertEquals("2700 2031-03-03", PartnerSupport.query("SELECT folder_id, series_date FROM go_report_series WHERE folder_id IN (2700, 2701)"));
			GoServer.execute("UPDATE go_report_folders SET repeatRule = 'mondays' WHERE id = 2700");
			// 2031-03-10 is a Monday, so the batch must parse the non-cron rule and fails.
			assertEquals(400, sys.get(GoServer.adminUrl("/ad/api/system/report/folder/batch?date=20310310")).status);

			assertEquals(200, sys.post(GoServer.adminUrl("/ad/api/works/applet/clear"), null).status);
			// Only applet 2700, deleted 10 days ago, is cleared. The one deleted just now and the
			// live one both stay.
			assertEquals("2701,2702", PartnerSupport.query("SELECT id FROM go_works_applets WHERE id BETWEEN 2700 AND 2702 ORDER BY id"));

			String history = "{\"companyId\":1,\"userId\":%d,\"historyId\":2700}";
			// History 2700 belongs to user 2, so the call naming user 3 answers 200 but deletes
			// nothing.
			assertEquals(200, sys.send("DELETE", GoServer.adminUrl("/ad/api/system/vacation/history"), String.format(history, 3)).status);
			assertEquals("2700", PartnerSupport.query("SELECT id FROM go_vacation_histories WHERE id = 2700"));
			// A site admin is redirected with 302 rather than refused.
			assertEquals(302, AdminSupport.siteAdmin().send("DELETE", GoServer.adminUrl("/ad/api/system/vacation/history"), String.format(history, 2)).status);
			assertEquals(200, sys.send("DELETE", GoServer.adminUrl("/ad/api/system/vacation/history"), String.format(history, 2)).status);
			assertEquals("", PartnerSupport.query("SELECT id FROM go_vacation_histories WHERE id = 2700"));
		} finally {
			GoServer.execute("DELETE FROM go_report_series WHERE folder_id IN (2700, 2701)");
			GoServer.execute("DELETE FROM go_report_folders WHERE id IN (2700, 2701)");
			GoServer.execute("DELETE FROM go_works_applets WHERE id BETWEEN 2700 AND 2702");
			GoServer.execute("DELETE FROM go_vacation_histories WHERE id = 2700");
		}
	}
}
