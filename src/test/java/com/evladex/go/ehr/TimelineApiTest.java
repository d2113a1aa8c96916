/*
 * Exercises the work timeline endpoints: groups, working-time checks, clock-in rules by address,
 * GPS and beacon, histories, statuses, approvals, statistics and the open API. start reuses the
 * attendance setup and its admin session, then creates a group covering every day from 00:00 to
 * 23:59 for users 2, 200 and 202. The tests share that group's id. working asks a public endpoint,
 * with no sign-in, whether alice is in working time, and tests search the raw answer for 200 or
 * 400. Rules that block clock-ins are removed in finally blocks, since every test clocks in from
 * the same client.
 */
package com.evladex.go.ehr;

import static com.evladex.go.ehr.AttndApiTest.MONTH;
import static com.evladex.go.ehr.AttndApiTest.TODAY;
import static com.evladex.go.ehr.AttndApiTest.ad;
import static com.evladex.go.ehr.AttndApiTest.api;
import static com.evladex.go.ehr.AttndApiTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The work timeline through the API. alice, dan and fay work 00:00 to 23:59 every day in the group
 * "Day shift".
 */
public class TimelineApiTest {

	static Http admin;
	/**
	 * Id of the Day shift group, which aChangedGroupIsANewVersionFromItsDay versions.
	 */
	static long groupId;

	@BeforeClass
	public static void start() throws Exception {
		// Runs the attendance setup, which starts the server and sets the shared admin session, so
		// this class also runs alone.
		AttndApiTest.start();
		admin = AttndApiTest.admin;
		// workDays 1 to 7 marks every weekday as a workday.
		groupId = admin.post(ad("/timeline/group"), "{\"name\":\"Day shift\",\"workStartTime\":\"00:00\",\"workEndTime\":\"23:59\","
				+ "\"workDays\":\"1,2,3,4,5,6,7\",\"userIds\":[2,200,202]}").data().get("id").asLong();
	}

	/**
	 * Requires 200, with the body as the message, and parses the whole body as JSON.
	 */
	static JsonNode json(Http.Reply reply) throws Exception {
		assertEquals(reply.body, 200, reply.status);
		return new ObjectMapper().readTree(reply.body);
	}

	/** The working-time check's answer code for alice at the hour of the day. */
	static String working(LocalDate day, int hour, int minute) throws Exception {
		// Gives text such as 2024-05-02T09:00:00.000+09:00 in the default zone. Encoding turns +
		// into %2B, which a query would otherwise read as a space.
		String time = day.atTime(hour, minute).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
		return new Http().get(GoServer.adminUrl("/public/ehr/timeline/check/workingtime?email=alice@example.com&time=" + URLEncoder.encode(time, "UTF-8"))).body;
	}

	@Test
	public void aChangedGroupIsANewVersionFromItsDay() throws Exception {
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// The start changes to 10:00 from tomorrow. This makes a new version linked by
		// originGroupId, while the group list still shows 00:00 for today.
		JsonNode version = admin.send("PUT", ad("/timeline/group/" + groupId), "{\"name\":\"Day shift\",\"workStartTime\":\"10:00\",\"workEndTime\":\"23:59\","
				+ "\"workDays\":\"1,2,3,4,5,6,7\",\"userIds\":[2,200,202],\"applyDate\":\"" + tomorrow + "\"}").data();
		assertEquals(groupId, version.get("originGroupId").asLong());
		assertEquals("00:00", admin.get(ad("/timeline/groups")).data().get(0).get("workStartTime").asText());
		// 09:00 today is inside 00:00 to 23:59, so the code is 200. Tomorrow, 09:00 is before
		// 10:00, so the code is 400.
		assertTrue(working(LocalDate.now(), 9, 0).contains("200"));
		assertTrue(working(LocalDate.now().plusDays(1), 9, 0).contains("400"));
		// An end earlier than the start is rejected.
		assertEquals(400, admin.post(ad("/timeline/group"), "{\"name\":\"Bad\",\"workStartTime\":\"18:00\",\"workEndTime\":\"09:00\"}").status);
		admin.get(ad("/timeline/group/recent/sync")).data();
	}

	@Test
	public void workingTimeIsWithinTheGroupsHours() throws Exception {
		assertTrue(working(LocalDate.now(), 12, 0).contains("200"));
		// 23:59 itself is already outside, so the end is exclusive.
		assertTrue(working(LocalDate.now(), 23, 59).contains("400"));
	}

	@Test
	public void aWorkplaceAddressLetsAClockInThroughTheCheck() throws Exception {
		Http alice = user("alice");
		long place = admin.post(ad("/timeline/workplace"), "{\"name\":\"Seoul office\"}").data().get("id").asLong();
		// Turns the address check on with no global addresses, so only workplace rules can allow a
		// clock-in.
		admin.send("PUT", ad("/timeline/ip/manage/config"), "{\"use\":true,\"ips\":[]}").data();
		try {
			assertEquals(403, alice.post(api("/ehr/timeline/status/clockIn"), "{}").status);
			long rule = admin.post(ad("/timeline/ip"), "{\"workPlaceId\":" + place + ",\"ip\":\"127.0.0.1\"}").data().get("id").asLong();
			// Checking an address that is already registered for the workplace answers 400.
			assertEquals(400, admin.get(ad("/timeline/ip/check?workplaceid=" + place + "&ip=127.0.0.1")).status);
				alice.post(api("/ehr/timeline/status/clockIn"), "{}").data();
			// A second clock-in is refused.
			assertEquals(400, alice.post(api("/ehr/timeline/status/clockIn"), "{}").status);
			admin.send("DELETE", ad("/timeline/ip/delete"), "{\"ids\":[" + rule + "]}").data();
			// With the rule removed, clock-out is refused by the check that is still on.
			assertEquals(403, alice.post(api("/ehr/timeline/status/clockOut"), "{}").status);
		} finally {
			admin.send("PUT", ad("/timeline/ip/manage/config"), "{\"use\":false,\"ips\":[]}").data();
		}
		// Once the check is off, the clock-out succeeds.
		alice.post(api("/ehr/timeline/status/clockOut"), "{}").data();
		assertTrue(admin.get(ad("/timeline/workplaces")).body.contains("Seoul office"));
	}

	@Test
	public void clockInAndOutMakeTheSummaryMonthAndWorkbook() throws Exception {
		Http dan = user("dan");
		// Clock-out before clock-in is refused.
		assertEquals(400, dan.post(api("/ehr/timeline/status/clockOut"), "{}").status);
		assertEquals("CLOCK_IN", dan.post(api("/ehr/timeline/status/clockIn"), "{}").data().get("action").asText());
		dan.post(api("/ehr/timeline/status/clockOut"), "{}").data();
		assertEquals(1, json(dan.get(api("/ehr/timeline/summary?baseDate=" + MONTH))).get("attendDays").asInt());
		// Days are indexed from 0, so the 2nd of the month is index 1.
		JsonNode day = json(dan.get(api("/ehr/timeline/month?baseDate=" + MONTH))).get("days").get(LocalDate.now().getDayOfMonth() - 1);
		assertTrue(day.toString(), day.get("workday").asBoolean() && day.get("clockOut").isTextual());
		assertEquals("00:00 ~ 23:59", dan.get(api("/ehr/timeline/info")).data().get("boundary").asText());
		assertEquals(200, dan.get(api("/ehr/timeline/excel?baseDate=" + MONTH)).status);
		String week = "?startDate=" + TODAY + "&endDate=" + LocalDate.now().plusDays(6);
		// The group works all seven days, so a seven-day span from today has 7 non-holidays.
		assertEquals(7, dan.get(api("/ehr/timeline/nonholiday/count" + week)).data().asInt());
	}

	@Test
	public void aManagerChangesHistoriesWithTheirLog() throws Exception {
		Http bob = user("bob");
		String status = "{\"statusId\":12010,\"eventAt\":\"2024-01-10T03:00:00.000Z\",\"reason\":\"visit\"}";
		assertEquals(403, user("dan").post(api("/ehr/timeline/history?userId=202"), status).status);
		// The manager adds a history for fay, user 202. dan was refused just before.
		long id = bob.post(api("/ehr/timeline/history?userId=202"), status).data().get("id").asLong();
		bob.send("PUT", api("/ehr/timeline/history/" + id + "?userId=202"), "{\"eventAt\":\"2024-01-10T04:00:00.000Z\",\"reason\":\"later\"}").data();
		// The edit changed the time and reason but kept the status.
		assertEquals(12010, bob.get(api("/ehr/timeline/history/" + id + "?userId=202")).data().get("statusId").asLong());
		bob.send("DELETE", api("/ehr/timeline/history/" + id + "?userId=202"), "{\"reason\":\"mistake\"}").data();
		// fay reads her own logs: the create, edit and delete make 3, and the newest, the delete,
		// comes first.
		JsonNode logs = user("fay").get(api("/ehr/timeline/logs?baseDate=2024-01")).data();
		assertEquals(3, logs.size());
		assertEquals("mistake", logs.get(0).get("reason").asText());
	}

	@Test
	public void positionsAndBeaconsOfTheWorkplaces() throws Exception {
		Http fay = user("fay");
		long place = admin.post(ad("/timeline/workplace"), "{\"name\":\"Busan office\"}").data().get("id").asLong();
		// A 200-metre radius around 35.1, 129.0.
		long gps = admin.post(ad("/timeline/gps"), "{\"workPlaceId\":" + place + ",\"latitude\":35.1,\"longitude\":129.0,\"radius\":200}").data()
				.get("id").asLong();
		try {
			// A position far outside the radius is refused.
			assertEquals(403, fay.post(api("/ehr/timeline/status/clockIn"), "{\"gps\":\"37.5,127.0\"}").status);
			// An offset of 0.0005 degrees is about 56 m north and 46 m east, roughly 72 m, which
			// is inside 200.
			fay.post(api("/ehr/timeline/status/clockIn"), "{\"gps\":\"35.1005,129.0005\"}").data();
		} finally {
			// Removes the GPS rule so later clock-ins are not limited by position.
			admin.send("DELETE", ad("/timeline/gps"), "{\"ids\":[" + gps + "]}").data();
		}
		admin.post(ad("/timeline/beacon"), "{\"workPlaceId\":" + place + ",\"uuid\":\"b9407f30-f5f8\"}").data();
		// The check ignores case, so the upper-case uuid finds the lower-case beacon.
		assertEquals(400, admin.get(ad("/timeline/beacon/check?workplaceid=" + place + "&uuid=B9407F30-F5F8")).status);
		// An unknown beacon uuid is refused.
		assertEquals(400, fay.post(api("/ehr/timeline/beacon/access/time"), "{\"uuid\":\"other\"}").status);
		fay.post(api("/ehr/timeline/beacon/access/time"), "{\"uuid\":\"b9407f30-f5f8\",\"accessedAt\":" + (System.currentTimeMillis() + 60000) + "}").data();
		// An ordinary user may not run the automatic clock-out.
		assertEquals(403, fay.get(api("/ehr/timeline/beacon/auto/clockout/" + TODAY)).status);
		Http system = new Http();
		// Signs in on the user side as the system admin used by DomsTest.
		system.post(api("/login"), "{\"username\":\"sysadmin\",\"password\":\"admin-pass-1\",\"companyId\":1310}").data();
		assertEquals(200, system.get(api("/ehr/timeline/beacon/auto/clockout/" + TODAY)).status);
		// The automatic clock-out gave fay a clock-out time.
		assertTrue(fay.get(api("/ehr/timeline/info")).data().get("clockOut").isTextual());
		assertEquals(200, fay.get(api("/ehr/timeline/sync")).status);
	}

	@Test
	public void authorityConfigAndStatuses() throws Exception {
		assertFalse(user("dan").get(api("/ehr/timeline/auth?userId=3")).data().get("read").asBoolean());
		assertTrue(user("alice").get(api("/ehr/timeline/auth?userId=3")).data().get("read").asBoolean());
		assertTrue(user("bob").get(api("/ehr/timeline/auth?userId=2")).data().get("write").asBoolean());
		// Reads false because the earlier tests turn the address check off in their finally
		// blocks.
		assertFalse(user("alice").get(api("/ehr/timeline/config/ext")).data().get("accessIpUse").asBoolean());
		// A status saved with use false appears in the admin list but not to users.
		admin.post(ad("/timeline/status"), "{\"name\":\"Field work\",\"use\":false}").data();
		assertTrue(admin.get(ad("/timeline/status/all")).body.contains("Field work"));
		admin.send("PUT", ad("/timeline/status/12010"), "{\"id\":12010,\"name\":\"Meeting room\",\"sortOrder\":3}").data();
		String statuses = user("alice").get(api("/timeline/status")).body;
		assertTrue(statuses.contains("Meeting room") && !statuses.contains("Field work"));
	}

	@Test
	public void approvalsOfTheDaysAndAValidation() throws Exception {
		Http alice = user("alice");
		assertEquals(1, alice.get(api("/timeline/approval/month?day=2024-03-15")).data().get("approvals").size());
		assertEquals(12021, alice.get(api("/timeline/approval/oneday/12020?day=2024-03-04")).data().get("docId").asLong());
		// The two %s take the start and end hours on 2024-03-04.
		String validate = "/timeline/approval/validate?drafterId=2&startDate=2024-03-04&startTime=2024-03-04T%s:00:00.000Z&endTime=2024-03-04T%s:00:00.000Z";
		// 10:00 to 11:00 overlaps an existing approval, so it is invalid. 13:00 to 14:00 is free.
		assertFalse(alice.get(api(String.format(validate, "10", "11"))).data().get("valid").asBoolean());
		assertTrue(alice.get(api(String.format(validate, "13", "14"))).data().get("valid").asBoolean());
	}

	@Test
	public void companyStatisticsAndDashboardForAManager() throws Exception {
		Http bob = user("bob");
		JsonNode stats = bob.get(api("/ehr/timeline/company/stats?baseDate=" + MONTH + "&keyword=dan")).data();
		assertEquals("Dan Park", stats.get("users").get(0).get("userName").asText());
		assertEquals(200, bob.get(api("/ehr/timeline/company/stats/excel?baseDate=" + MONTH)).status);
		String days = "?startDate=" + LocalDate.now().minusDays(3) + "&endDate=" + TODAY;
		// At least 5 users are counted over the four days up to today.
		assertTrue(json(bob.get(api("/ehr/timeline/company/dashboard/summary" + days))).get("userCount").asInt() >= 5);
		assertEquals(200, bob.get(api("/ehr/timeline/company/dashboard/excel" + days)).status);
	}

	@Test
	public void openApiClockInOutAndStatusesWithAUserToken() throws Exception {
		String[] client = com.evladex.go.core.oauth.OAuthClients.register("HR Clock", "ehr");
		String token = com.evladex.go.core.oauth.OAuthClients.userToken(client, "bob@example.com", "bob-pass-1");
		String v1 = GoServer.userUrl("/openapi2/v1/ehr/timeline");
		com.evladex.go.core.oauth.OAuthClients.Answer in = com.evladex.go.core.oauth.OAuthClients.call("POST", v1 + "/status/clockIn", token, "{}");
		// The token's user is bob, user 3.
		assertTrue(in.body, in.body.contains("\"action\":\"CLOCK_IN\"") && in.body.contains("\"userId\":3"));
		// A second clock-in through the open API is refused, as on the user side.
		assertEquals(400, com.evladex.go.core.oauth.OAuthClients.call("POST", v1 + "/status/clockIn", token, "{}").status);
		assertTrue(com.evladex.go.core.oauth.OAuthClients.call("POST", v1 + "/status/clockOut", token, "{}").body.contains("CLOCK_OUT"));
		assertTrue(com.evladex.go.core.oauth.OAuthClients.call("GET", v1 + "/status", token, null).body.contains("Business trip"));
		assertTrue(com.evladex.go.core.oauth.OAuthClients.call("GET", v1 + "/month?baseDate=" + MONTH, token, null).body.contains("\"month\":\"" + MONTH));
	}
}
