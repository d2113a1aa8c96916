/*
 * Drives the vacation endpoints over HTTP against a running GoServer. It covers working-year
 * grants, point grants and histories, CSV imports, statistics, statuses and settings, and the
 * system admin's maintenance lists. The one-time setup first writes id 3 into the vacation master
 * list on the admin side, then keeps two shared sessions: admin and bob, the master. Dan is signed
 * in afresh wherever a refusal is checked. Every test runs against the same server data, so later
 * tests see what earlier ones granted.
 */
package com.evladex.go.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Vacations through the API: the site admin manages them, bob is a vacation master, dan is none.
 */
public class VacationApiTest {

	/**
	 * ISO form yyyy-MM-dd from LocalDate.toString, which the endpoints take as baseDate.
	 */
	static final String TODAY = LocalDate.now().toString();

	static Http admin;
	static Http master;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		Http adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Must run before the tests: it is what makes bob's master calls below answer 200 while
		// dan's identical calls answer 403.
		adminSide.send("PUT", GoServer.adminUrl("/ad/api/ehr/vacation/config"), "{\"masterIds\":[3]}").data();
		admin = Http.signIn("admin", "admin-pass-1", false);
		master = Http.signIn("bob", "bob-pass-1", false);
	}

	/**
	 * Builds a user-side URL under /api; admin-only paths go through GoServer.adminUrl instead.
	 */
	static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	@Test
	public void workingYearRulesGrantOnceATermByYearsOfService() throws Exception {
		// Gives user 2 a hire date six years back, so of the two rules set next only those for 1
		// and 5 years apply, and the 5-year one should win.
		assertEquals(200, admin.send("PUT", api("/ehr/vacation/company/point/2"), "{\"point\":0,\"hireDate\":\"" + LocalDate.now().minusYears(6) + "\"}").status);
		assertEquals(200, admin.post(api("/ehr/vacation/workingyear/config"), "[{\"year\":1,\"point\":15},{\"year\":5,\"point\":17}]").status);
		assertEquals(2, admin.get(api("/ehr/vacation/workingyear/config")).data().size());
		// Called twice on purpose: the total checked below stays 17 only if the second run grants
		// nothing for the term already granted.
		assertEquals(200, admin.get(api("/ehr/vacation/autocreate?baseDate=" + TODAY)).status);
		assertEquals(200, admin.get(api("/ehr/vacation/autocreate?baseDate=" + TODAY)).status);
		Http alice = Http.signIn("alice", "alice-pass-1", false);
		double auto = 0;
		// Adds up only the items whose reason is auto-creation, so manual grants made elsewhere do
		// not disturb the sum: six years of service picks the 17-point rule, not 15, and counted
		// once.
		for (JsonNode item : alice.get(api("/vacation/item")).data()) {
			auto += "auto-creation".equals(item.get("reason").asText()) ? item.get("point").asDouble() : 0;
		}
		assertEquals(17.0, auto, 0);
		JsonNode mine = JSON(alice.get(api("/ehr/vacation/my")).body);
		// The personal summary must keep remain = granted - used exactly, with no tolerance.
		assertEquals(mine.get("grantedPoint").asDouble() - mine.get("usedPoint").asDouble(), mine.get("remainPoint").asDouble(), 0);
		// A hire date that is not a date is refused with 400 rather than stored.
		assertEquals(400, admin.send("PUT", api("/ehr/vacation/company/point/2"), "{\"point\":0,\"hireDate\":\"soon\"}").status);
	}

	@Test
	public void aMasterGrantsPointsAndReadsTheHistory() throws Exception {
		assertEquals(200, master.send("PUT", api("/ehr/vacation/company/point/3"), "{\"point\":3,\"reason\":\"Overtime\"}").status);
		// The newest history entry is read as the last element, so the grant just made must appear
		// there with its reason and the acting master's name.
		JsonNode history = master.get(api("/ehr/vacation/histories/3?baseDate=" + TODAY)).data();
		assertEquals("Overtime", history.get(history.size() - 1).get("reason").asText());
		assertEquals("Bob Lee", history.get(history.size() - 1).get("actorName").asText());
		assertTrue(master.get(api("/ehr/vacation/histories?keyword=bob")).data().toString().contains("Overtime"));
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		// Dan is not in the master list, so granting, reading histories and reading terms all
		// answer 403 for him.
		assertEquals(403, dan.send("PUT", api("/ehr/vacation/company/point/3"), "{\"point\":3}").status);
		assertEquals(403, dan.get(api("/ehr/vacation/histories/3?baseDate=" + TODAY)).status);
		assertEquals(403, dan.get(api("/ehr/vacation/3/terms")).status);
		assertEquals(200, master.get(api("/ehr/vacation/3/terms")).status);
	}

	@Test
	public void aCsvImportReportsItsBadLinesAndOnlyAMasterMayRunIt() throws Exception {
		// Three data lines after the header: one known address with a number, one unknown address,
		// and one known address whose days are not a number.
		String csv = "Email,Days,Reason\nalice@example.com,2,Import\nnobody@example.com,1,Import\nbob@example.com,many,Import\n";
		JsonNode file = admin.upload("POST", api("/file"), "points.csv", csv.getBytes(StandardCharsets.UTF_8)).data();
		String body = "{\"hostId\":\"" + file.get("hostId").asText() + "\",\"filePath\":\"" + file.get("filePath").asText() + "\"}";
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		assertEquals(403, dan.post(api("/vacation/upload"), body).status);
		assertEquals(200, master.post(api("/vacation/upload"), body).status);
		JsonNode job = null;
		// Polls every 100 ms, at most 50 times (about five seconds), until the job is no longer
		// RUNNING; job starts null so the first pass always fetches.
		for (int i = 0; i < 50 && (job == null || "RUNNING".equals(job.get("status").asText())); i++) {
			Thread.sleep(100);
			job = master.get(api("/vacation/upload/result")).data();
		}
		// Of the three lines only the first succeeds; the unknown address and the non-numeric days
		// make the two failures.
		assertEquals(1, job.get("successCount").asInt());
		assertEquals(2, job.get("failCount").asInt());
		String result = master.get(api("/vacation/upload/result/download")).body;
		// The downloadable result lists the failing lines and leaves out the line that was
		// imported.
		assertTrue(result, result.contains("nobody@example.com") && result.contains("many") && !result.contains("alice@"));
	}

	@Test
	public void statisticsByUserDepartmentAndCompany() throws Exception {
		// Department statistics as CSV carry a hire date column and alice's name; the same figures
		// come as JSON for one user and for the whole company.
		String csv = admin.get(api("/ehr/vacation/stat/dept/csv/501")).body;
		assertTrue(csv, csv.contains("Alice Kim") && csv.contains("Hire date"));
		assertEquals("Bob Lee", master.get(api("/ehr/vacation/stat/3")).data().get("userName").asText());
		JsonNode company = master.get(api("/ehr/vacation/stat/company/list?userName=alice")).data();
		assertEquals(1, company.size());
		assertTrue(master.post(api("/ehr/vacation/stat/company/list/download?userName=alice"), "").body.contains("Alice Kim"));
		// A non-master is refused department statistics as well.
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).get(api("/ehr/vacation/stat/dept/501")).status);
	}

	@Test
	public void adminStatusesAndSettings() throws Exception {
		Http adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Two statuses are created, one enabled at half a point and one disabled, so the enabled
		// list can be checked both ways.
		JsonNode half = adminSide.post(GoServer.adminUrl("/ad/api/ehr/vacation/status"), "{\"name\":\"Half day\",\"point\":0.5}").data();
		adminSide.post(GoServer.adminUrl("/ad/api/ehr/vacation/status"), "{\"name\":\"Old\",\"point\":1,\"enabled\":false}").data();
		// Only enabled statuses are offered; the disabled one must be absent.
		assertTrue(master.get(api("/ehr/vacation/statuses/enable")).data().toString().contains("Half day"));
		assertTrue(!master.get(api("/ehr/vacation/statuses/enable")).data().toString().contains("Old"));
		assertEquals(0.5, adminSide.get(GoServer.adminUrl("/ad/api/ehr/vacation/status?id=" + half.get("id").asLong())).data().get("point").asDouble(), 0);
		assertEquals(200, adminSide.post(GoServer.adminUrl("/ad/api/ehr/vacation/linkage/config"), "{\"attnd\":true}").status);
		assertTrue(adminSide.get(GoServer.adminUrl("/ad/api/ehr/vacation/linkage/config")).data().get("attnd").asBoolean());
		// Switches the manage config off the hire-date base; the following create call must still
		// answer 200.
		assertEquals(200, master.post(api("/ehr/vacation/manage/config"), "{\"hireDateBase\":false}").status);
		assertEquals(200, adminSide.get(GoServer.adminUrl("/ad/api/ehr/vacation/create")).status);
		// The span is seven days, Monday through Sunday, and closedDayOfWeek is URL-encoded JSON
		// marking Saturday and Sunday closed, so five days remain.
		assertEquals(5.0, master.get(api("/ehr/vacation/count?startDate=2026-12-14&endDate=2026-12-20&closedDayOfWeek="
				+ "%7B%22SATURDAY%22:true,%22SUNDAY%22:true%7D")).data().get("count").asDouble(), 0);
	}

	@Test
	public void theMaintenanceListsOfTheSystemAdmin() throws Exception {
		Http system = new Http();
		// The system admin signs in on the admin login with its own company id rather than through
		// Http.signIn.
		assertEquals(200, system.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"sysadmin\",\"password\":\"admin-pass-1\",\"companyId\":1310}").status);
		// Grants a point to user 3 first so a term exists for the search and its item list to
		// find.
		master.send("PUT", api("/ehr/vacation/company/point/3"), "{\"point\":1}").data();
		JsonNode term = system.get(GoServer.adminUrl("/ad/api/system/vacation/search/3")).data();
		assertTrue(system.get(GoServer.adminUrl("/ad/api/system/vacation/item/list?id=" + term.get("id").asLong())).data().size() > 0);
		// The date parameter is TODAY cut to the yyMMdd form: the first two digits of the year and
		// the dashes are dropped.
		assertEquals("ok", system.get(GoServer.adminUrl("/ad/api/system/vacation/invalid/history/list?date=" + TODAY.substring(2).replace("-", ""))).data().asText());
		// Both lists are expected empty after the setup and grants above.
		assertEquals(0, system.get(GoServer.adminUrl("/ad/api/system/vacation/invalid/yearpoint/list")).data().size());
		assertEquals(0, system.get(GoServer.adminUrl("/ad/api/system/vacation/expired/list")).data().size());
		// a site admin is no system admin
		assertEquals(302, Http.signIn("admin", "admin-pass-1", true).get(GoServer.adminUrl("/ad/api/system/vacation/search/3")).status);
	}

	/**
	 * Parses a raw reply body into a Jackson tree; used for the personal summary, whose fields are
	 * read from the body itself instead of through data().
	 */
	static JsonNode JSON(String body) throws Exception {
		return new com.fasterxml.jackson.databind.ObjectMapper().readTree(body);
	}
}
