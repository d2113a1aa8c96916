/*
 * Exercises the attendance endpoints on the user and admin sides as several seeded users of
 * company 1. The tests assert statuses, JSON fields and the cells of downloaded xlsx workbooks.
 * start turns on the attendance and timeline menus, makes user 3 (bob) the attendance manager and
 * sets hours of 00:00 to 00:01, so any clock-in later that day is late. The static helpers build
 * user-side and admin-side URLs and signed-in sessions. They are package-visible along with TODAY,
 * MONTH and admin, and TimelineApiTest reuses them. The tests share server data, so a clock-in
 * made by one test remains for the others.
 */
package com.evladex.go.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.TimeZone;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Record-based attendance through the API. The company's hours are 00:00 to 00:01 (a clock-in is
 * late); bob is the attendance manager.
 */
public class AttndApiTest {

	/**
	 * ISO date of today in the JVM's default zone, such as 2024-05-02.
	 */
	static final String TODAY = LocalDate.now().toString();
	/**
	 * The first seven characters of TODAY, so 2024-05-02 gives 2024-05, the month form the month
	 * paths take.
	 */
	static final String MONTH = TODAY.substring(0, 7);

	/**
	 * Admin-side session of the site admin. TimelineApiTest reads this field instead of signing in
	 * again.
	 */
	static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// true signs in on the admin side. The user helper passes false for the user side.
		admin = Http.signIn("admin", "admin-pass-1", true);
		// Turns on both menus that switchesMakeTheSideMenus reads back.
		admin.post(ad("/ehr/config/basic"), "{\"attnd\":true,\"timeline\":true}").data();
		// Makes user 3, bob, the only attendance manager, so the manager actions below succeed for
		// bob and fail for dan.
		admin.send("PUT", ad("/ehr/attnd/manage"), "{\"managerIds\":[3]}").data();
		// A day starting at 00:00 makes any later clock-in late, as
		// clockInOnceThenOutAndReadTheDayAndMonth expects.
		admin.send("PUT", ad("/ehr/attnd/config/basic"), "{\"workStartTime\":\"00:00\",\"workEndTime\":\"00:01\"}").data();
	}

	/** A user of company 1 signed in on the user side, sending his zone. */
	static Http user(String name) throws Exception {
		// Each password is the name followed by -pass-1. The offset is sent in minutes: UTC+9
		// gives 32400000 / 60000 = 540.
		return Http.signIn(name, name + "-pass-1", false).header("TimeZoneOffset",
				String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
	}

	static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/**
	 * Requires 200 and parses the raw reply bytes rather than the text body, since an xlsx file is
	 * binary.
	 */
	static XSSFWorkbook xlsx(Http http, String path) throws Exception {
		Http.Reply reply = http.get(api(path));
		assertEquals(reply.body, 200, reply.status);
		return new XSSFWorkbook(new ByteArrayInputStream(reply.bytes));
	}

	@Test
	public void switchesMakeTheSideMenus() throws Exception {
		Http alice = user("alice");
		// An exact string match, so the menus must come back in this order.
		assertEquals("[\"attnd\",\"timeline\"]", alice.get(api("/ehr/menu/active")).data().get("menus").toString());
		JsonNode side = alice.get(api("/ehr/side")).data();
		assertEquals(TODAY, side.get("attnd").get("logDate").asText());
		assertEquals(TODAY, side.get("timeline").get("baseDate").asText());
	}

	@Test
	public void clockInOnceThenOutAndReadTheDayAndMonth() throws Exception {
		Http alice = user("alice");
		JsonNode in = alice.send("PUT", api("/ehr/attnd/clockin"), "{}").data();
		// The first clock-in of the day is late because the workday starts at 00:00.
		assertTrue(in.get("late").asBoolean());
		// A second clock-in on the same day is refused.
		assertEquals(400, alice.send("PUT", api("/ehr/attnd/clockin"), "{}").status);
		// Clock-out returns the same record, so its clockIn value matches the one from clock-in.
		assertEquals(in.get("clockIn").asText(), alice.send("PUT", api("/ehr/attnd/clockout"), "{}").data().get("clockIn").asText());
		assertEquals("00:00", alice.get(api("/ehr/attnd/record")).data().get("workStartTime").asText());
		// User 2 is alice, so she reads her own month.
		JsonNode month = alice.get(api("/ehr/attnd/user/2/record/month/" + MONTH)).data();
		assertTrue(month.toString(), month.toString().contains("\"logDate\":\"" + TODAY + "\""));
		// dan is not a manager and may not read alice's month.
		assertEquals(403, user("dan").get(api("/ehr/attnd/user/2/record/month/" + MONTH)).status);
	}

	@Test
	public void clockInOnlyFromAnAllowedAddressWhileTheCheckIsOn() throws Exception {
		// The admin account also signs in on the user side to clock in.
		Http user = user("admin");
		String config = ad("/ehr/attnd/ip/manage/config");
		// Turns the address check on with only 10.20.* allowed, so the client is refused until its
		// own range is added below.
		admin.send("PUT", config, "{\"use\":true,\"ips\":[\"10.20.*\"]}").data();
		try {
			assertEquals(403, user.send("PUT", api("/ehr/attnd/clockin"), "{}").status);
			long id = admin.post(ad("/ehr/attnd/ip"), "{\"ip\":\"127.0.0.*\"}").data().get("id").asLong();
			// Checking an address that is already registered answers 400.
			assertEquals(400, admin.get(ad("/ehr/attnd/ip/check?ip=127.0.0.*")).status);
			user.send("PUT", api("/ehr/attnd/clockin"), "{}").data();
			admin.send("DELETE", ad("/ehr/attnd/ip/delete"), "{\"ids\":[" + id + "]}").data();
			// With the rule gone, clock-out is refused again.
			assertEquals(403, user.send("PUT", api("/ehr/attnd/clockout"), "{}").status);
		} finally {
			// Turns the check off even if an assertion failed, because other tests clock in from
			// the same client.
			admin.send("PUT", config, "{\"use\":false,\"ips\":[]}").data();
		}
	}

	@Test
	public void statusPeriodsAreTheUsersOrAManagers() throws Exception {
		Http dan = user("dan");
		// A two-day period with status 12001, which the month read shows as Business trip.
		String term = "{\"companyStatusId\":12001,\"startDate\":\"2024-05-02\",\"endDate\":\"2024-05-03\"}";
		// One status is made per day, so two days give 2.
		JsonNode statuses = dan.post(api("/ehr/attnd/user/200/status"), term).data();
		assertEquals(2, statuses.size());
		// The month is written 202405 here and 2024-05 below, and both forms are expected to work.
		assertEquals("Business trip", dan.get(api("/ehr/attnd/user/200/record/month/202405")).data().get(1).get("statuses").get(0).get("companyStatusName").asText());
		// alice may not add a status for dan.
		assertEquals(403, user("alice").post(api("/ehr/attnd/user/200/status"), term).status);
		dan.send("PUT", api("/ehr/attnd/user/200/status/" + statuses.get(0).get("id").asLong()), "{\"companyStatusId\":12000}").data();
		// The delete matches the term's status 12001 too, so the entry changed to 12000 survives
		// and one status remains.
		dan.send("DELETE", api("/ehr/attnd/user/200/status/term"), term).data();
		assertEquals(1, dan.get(api("/ehr/attnd/user/200/record/month/2024-05")).data().get(0).get("statuses").size());
	}

	@Test
	public void aManagerEditsARecordAndTheLogShowsIt() throws Exception {
		Http bob = user("bob");
		// fay (user 202) clocks in, and the id of her record is kept for the manager's edit.
		long id = user("fay").send("PUT", api("/ehr/attnd/clockin"), "{}").data().get("id").asLong();
		String times = "{\"clockInTime\":\"" + TODAY + "T08:00:00.000Z\",\"clockOutTime\":\"" + TODAY + "T17:00:00.000Z\"}";
		assertEquals(403, user("dan").send("PUT", api("/ehr/attnd/user/202/record/" + id), times).status);
		// From 08:00 to 17:00 is 9 hours, or 540 minutes, with no break taken off.
		assertEquals(540, bob.send("PUT", api("/ehr/attnd/user/202/record/" + id), times).data().get("workMinutes").asInt());
		// The newest entry of the month's action log names the manager as actor.
		JsonNode log = bob.get(api("/ehr/attnd/user/202/month/" + MONTH + "/actionlog")).data().get(0);
		assertEquals("Bob Lee", log.get("actor").get("name").asText());
		assertEquals(403, user("dan").get(api("/ehr/attnd/company/record?searchdate=" + TODAY)).status);
		Http dan = user("dan").header("Accept", "application/json");
		assertEquals(403, dan.get(api("/ehr/attnd/download/company/record?searchdate=" + TODAY)).status);
		assertEquals(403, dan.get(api("/ehr/attnd/download/deptmember/record?deptid=501&searchdate=" + TODAY)).status);
		// bob, as manager, sees fay in the company's day list.
		assertTrue(bob.get(api("/ehr/attnd/company/record?searchdate=" + TODAY)).body.contains("Fay Moon"));
	}

	@Test
	public void monthAndOwnRecordsDownload() throws Exception {
		Http bob = user("bob");
		// The reply is not checked, so a refusal because bob has already clocked in does not fail
		// the test.
		bob.send("PUT", api("/ehr/attnd/clockin"), "{}");
		XSSFWorkbook month = xlsx(bob, "/ehr/attnd/record/month/" + MONTH + "/download?keyword=bob");
		// Row 1 is bob's line and day d sits in column 1 + d. The cell holds a clock-in time with
		// an empty clock-out, such as 09:15-.
		assertTrue(month.getSheetAt(0).getRow(1).getCell(1 + LocalDate.now().getDayOfMonth()).getStringCellValue().matches("\\d\\d:\\d\\d-"));
		XSSFWorkbook own = xlsx(bob, "/ehr/attnd/download/record?month=" + MONTH + "&userid=3");
		// The row number equals the day of the month: the 2nd is row 2, after the header row 0.
		assertEquals(TODAY, own.getSheetAt(0).getRow(Integer.parseInt(TODAY.substring(8))).getCell(0).getStringCellValue());
		assertTrue(xlsx(bob, "/ehr/attnd/download/deptmember/record?deptid=501&searchdate=" + TODAY).getSheetAt(0).getRow(1) != null);
	}

	@Test
	public void theDayListIsNarrowedToTheFieldSearchedAndOrderedByTheProperty() throws Exception {
		// The empty string sorts before any name, so the first row always passes the order check.
		String depts = "";
		for (JsonNode row : user("bob").get(api("/ehr/attnd/company/record?searchdate=" + TODAY
				+ "&searchtype=deptName&keyword=e&property=deptName&direction=asc&offset=100")).data()) {
			// Each department name must contain e in any case and must not sort before the
			// previous one, which proves ascending order.
			assertTrue(depts, row.get("deptName").asText().toLowerCase().contains("e") && row.get("deptName").asText().compareTo(depts) >= 0);
			depts = row.get("deptName").asText();
		}
		// A non-empty last name proves the loop saw a row, so an empty list cannot pass.
		assertFalse(depts.isEmpty());
	}

	@Test
	public void weeklyStatisticsCountTheRecordsAndStatuses() throws Exception {
		Http bob = user("bob");
		// dan (user 200) gets two days of status 12000 in the week that starts on 2024-06-03.
		user("dan").post(api("/ehr/attnd/user/200/status"), "{\"companyStatusId\":12000,\"startDate\":\"2024-06-03\",\"endDate\":\"2024-06-04\"}").data();
		JsonNode stats = bob.get(api("/ehr/attnd/stat/weekly?startdate=2024-06-03&enddate=2024-06-09&keyword=dan")).data();
		// The two status days are also counted as record days.
		assertEquals(2, stats.get(0).get("recordDays").asInt());
		assertEquals(2, stats.get(0).get("statusDays").get("12000").asInt());
		XSSFWorkbook xlsx = xlsx(bob, "/ehr/attnd/stat/weekly/download?startdate=2024-06-03&enddate=2024-06-09&keyword=dan");
		// Column 8 holds the status: row 1 has its name and row 2 its day count.
		assertEquals("Vacation", xlsx.getSheetAt(0).getRow(1).getCell(8).getStringCellValue());
		assertEquals("2", xlsx.getSheetAt(0).getRow(2).getCell(8).getStringCellValue());
	}

	@Test
	public void adminKeepsGroupsAndStatuses() throws Exception {
		long id = admin.post(ad("/ehr/attnd/group"), "{\"name\":\"Shift A\"}").data().get("id").asLong();
		assertEquals("Shift B", admin.send("PUT", ad("/ehr/attnd/group/" + id), "{\"name\":\"Shift B\"}").data().get("name").asText());
		// A group without a name is rejected.
		assertEquals(400, admin.post(ad("/ehr/attnd/group"), "{}").status);
		admin.post(ad("/ehr/attnd/code"), "{\"name\":\"Course\",\"use\":false}").data();
		JsonNode codes = admin.get(ad("/ehr/attnd/code")).data();
		// Stays 0 if no code is named Course. If several are, the last one wins.
		long course = 0;
		for (JsonNode code : codes) {
			course = "Course".equals(code.get("name").asText()) ? code.get("id").asLong() : course;
		}
		admin.send("PUT", ad("/ehr/attnd/code/" + course), "{\"name\":\"Training\",\"use\":false}").data();
		// Renaming the code adds no new code.
		assertEquals(codes.size(), admin.get(ad("/ehr/attnd/code")).data().size());
		assertTrue(admin.get(ad("/ehr/attnd/code")).body.contains("Training"));
		// A code saved with use false is hidden from users.
		assertFalse(user("alice").get(api("/ehr/attnd/company/statuses")).body.contains("Training"));
	}
}
