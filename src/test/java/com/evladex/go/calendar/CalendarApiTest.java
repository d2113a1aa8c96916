/*
 * Exercises calendars end to end: as alice and bob, who sign in once per class; as admin sessions
 * opened per test; through the OpenAPI with OAuth tokens from OAuthClients; and through CalDAV via
 * dav(). at() builds every time from TODAY in the JVM's default zone, so events always fall close
 * to the day of the run, and returned epoch milliseconds are compared against the same instants.
 * Recurring events are addressed per instance as the event id plus "_" and the yyyyMMdd date. One
 * test inserts a row straight into the database to show that search sees it only after the admin's
 * full import.
 */
package com.evladex.go.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.core.oauth.OAuthClients.Answer;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Calendars through the API: calendars and events (repeating, with attendees), moves, comments,
 * the day views, follows and feeds, search, the admin's holidays and company calendars, the
 * OpenAPI v2, and a CalDAV client on the same rows.
 */
public class CalendarApiTest {

	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Fixed once at class load, so every date in a run uses the same day even if the run crosses
	 * midnight.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		// The same logins as the board tests, with the passwords given explicitly.
		alice = signIn("alice", "alice-pass-1");
		bob = signIn("bob", "bob-pass-1");
	}

	public static Http signIn(String user, String password) throws IOException {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}").status);
		return http;
	}

	/**
	 * Each call opens a new admin session on the admin URL. Nothing is cached.
	 */
	public static Http admin() throws IOException {
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}").status);
		return admin;
	}

	public static JsonNode data(Reply reply) throws IOException {
		// A non-200 reply fails with its body as the message. The "data" member, or null when it
		// is absent, is returned.
		assertEquals(reply.body, 200, reply.status);
		return JSON.readTree(reply.body).get("data");
	}

	public static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/** The ISO 8601 time of the day (days from today) at the hour, in the server's zone. */
	private static String at(int days, int hour) {
		// The result carries the zone offset, such as +09:00. Its plus sign has to be encoded when
		// it goes into a query string (see events()).
		return ZonedDateTime.of(TODAY.plusDays(days).atTime(hour, 0), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	private static long calendar(Http who, String name) throws IOException {
		return data(who.post(api("/calendar"), "{\"name\":\"" + name + "\"}")).get("id").asLong();
	}

	private static String event(Http who, long calendarId, String summary, int days, int hour, String more) throws IOException {
		// Ids are read as text because instance ids look like "<id>_<yyyyMMdd>". Every event lasts
		// one hour, so an hour of 23 makes atTime throw. more is raw JSON starting with a comma,
		// placed before the closing brace.
		return data(who.post(api("/calendar/" + calendarId + "/event"), "{\"summary\":\"" + summary + "\",\"startTime\":\"" + at(days, hour)
				+ "\",\"endTime\":\"" + at(days, hour + 1) + "\"" + more + "}")).get("id").asText();
	}

	private static String events(long calendarId, int fromDays, int toDays) {
		// Without the %2B encoding, a raw "+" in the offset would be decoded as a space. The
		// window runs from midnight of fromDays to midnight of toDays.
		return api("/calendar/event?calendarIds[]=" + calendarId + "&timeMin=" + at(fromDays, 0).replace("+", "%2B") + "&timeMax="
				+ at(toDays, 0).replace("+", "%2B"));
	}

	@Test
	public void calendarWithAWeeklyEventAndAMovedOneCommentedAndTheDayViews() throws Exception {
		long calendarId = calendar(alice, "Team");
		assertTrue(data(alice.get(api("/calendar/user/2/calendar"))).toString().contains("\"name\":\"Team\""));
		// Four weekly occurrences starting today, with one attendee.
		String standup = event(alice, calendarId, "Standup", 0, 9, ",\"recurrence\":\"FREQ=WEEKLY;COUNT=4\",\"attendees\":[{\"id\":3}]");
		String review = event(alice, calendarId, "Review", 0, 14, "");
		JsonNode moved = data(alice.send("PUT", api("/calendar/" + calendarId + "/event/" + review + "/move"),
				"{\"startTime\":\"" + at(1, 15) + "\",\"endTime\":\"" + at(1, 16) + "\"}"));
		assertEquals(review, moved.get("id").asText());
		// The moved event's start is returned as epoch milliseconds, compared with the same
		// instant parsed from at(1, 15).
		assertEquals(ZonedDateTime.parse(at(1, 15)).toInstant().toEpochMilli(), moved.get("startTime").asLong());
		String event = api("/calendar/" + calendarId + "/event/" + standup);
		// a comment with a file uploaded before to the temp folder
		Path temp = Paths.get(System.getProperty("go.attach.dir", "data/attach"), "temp", "20260101", "cal" + System.nanoTime());
		Files.createDirectories(temp.getParent());
		Files.write(temp, "Agenda: numbers".getBytes(StandardCharsets.UTF_8));
		// Comment attachments use the keys "path" and "name", not the board API's filePath and
		// fileName.
		JsonNode comment = data(alice.post(event + "/comment", "{\"content\":\"Bring notes\",\"attaches\":[{\"hostId\":\"local\",\"path\":\"/20260101/"
				+ temp.getFileName() + "\",\"name\":\"agenda.txt\"}]}"));
		assertEquals("Bring notes", data(alice.get(event + "/comment")).get(0).get("content").asText());
		// Another user downloads the attachment through the comment and attachment ids.
		assertEquals("Agenda: numbers", bob.get(event + "/comment/" + comment.get("id").asLong() + "/download/"
				+ comment.get("attaches").get(0).get("id").asLong()).body);
		assertEquals("Alice Kim commented on the event.", data(alice.get(event + "/log")).get(0).get("message").asText());

		// today: alice's standup (not the moved review), and bob's as its attendee
		assertTrue(data(alice.get(api("/calendar/user/me/event/today"))).toString().contains("Standup"));
		assertFalse(data(alice.get(api("/calendar/user/me/event/today"))).toString().contains("Review"));
		assertTrue(data(bob.get(api("/calendar/user/me/event/today"))).toString().contains("Standup"));
		JsonNode days = data(alice.get(api("/calendar/user/me/event/daily?year=" + TODAY.getYear() + "&month=" + TODAY.getMonthValue()))).get("days");
		String nextWeek = TODAY.plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE);
		// If a week from today falls in the next month, no day matches and this loop asserts
		// nothing.
		for (JsonNode day : days) {
			if (day.get("date").asText().equals(TODAY.plusDays(7).toString())) {
				// The first event of that day is the second occurrence, with the date suffix on
				// the series id.
				assertEquals(standup + "_" + nextWeek, day.get("events").get(0).get("id").asText());
			}
		}
		assertEquals(200, bob.get(event + "_" + nextWeek).status);
		// Attending does not allow bob to edit the event.
		assertEquals(403, bob.send("PUT", event, "{\"id\":\"" + standup + "\",\"summary\":\"x\"}").status);
		assertEquals(1, data(alice.get(api("/calendar/attendees/schedules?checkDate=" + TODAY + "&userIds=3"))).get(0).get("events").size());
	}

	@Test
	public void anInstanceChangedAloneAndTheRepeatCutFromAnInstanceOn() throws Exception {
		long calendarId = calendar(alice, "Repeats");
		String weekly = event(alice, calendarId, "Sync", 0, 8, ",\"recurrence\":\"FREQ=WEEKLY;COUNT=4\"");
		String second = weekly + "_" + TODAY.plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE);
		String url = api("/calendar/" + calendarId + "/event/");
		// Changing one instance alone splits it off under a new id, which must differ from the
		// series id.
		JsonNode changed = data(alice.send("PUT", url + second + "?recurChangeType=instance",
				"{\"id\":\"" + second + "\",\"summary\":\"Sync moved\",\"startTime\":\"" + at(8, 10) + "\",\"endTime\":\"" + at(8, 11) + "\"}"));
		assertFalse(changed.get("id").asText().equals(weekly));
		// Within 30 days there are still 4: the three occurrences left in the series plus the
		// changed one on day 8.
		assertEquals(4, data(alice.get(events(calendarId, 0, 30))).size());
		// Cutting from day 14 removes days 14 and 21. Today's occurrence and the moved one remain,
		// giving the 2 below, and day 8 sorts after day 0.
		assertEquals(200, alice.send("DELETE", url + weekly + "_" + TODAY.plusDays(14).format(DateTimeFormatter.BASIC_ISO_DATE) + "?recurChangeType=after", null).status);
		JsonNode left = data(alice.get(events(calendarId, 0, 30)));
		assertEquals(2, left.size());
		assertEquals("Sync moved", left.get(1).get("summary").asText());

		// An unknown change type, a date that is not an occurrence, an instance change without a
		// date, non-ISO times, an attendee the test expects refused and a repeated id in a move
		// are each rejected.
		assertEquals(400, alice.send("PUT", url + weekly + "?recurChangeType=sometimes", "{\"id\":\"" + weekly + "\"}").status);
		assertEquals(404, alice.get(url + weekly + "_" + TODAY.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)).status);
		assertEquals(400, alice.send("DELETE", url + weekly + "?recurChangeType=instance", null).status);
		assertEquals(400, alice.get(api("/calendar/" + calendarId + "/event?timeMin=yesterday&timeMax=today")).status);
		assertEquals(400, alice.post(api("/calendar/" + calendarId + "/event"), "{\"summary\":\"x\",\"startTime\":\"" + at(0, 8)
				+ "\",\"endTime\":\"" + at(0, 9) + "\",\"attendees\":[{\"id\":201}]}").status);
		assertEquals(400, alice.send("PUT", api("/calendar/move"), "{\"ids\":[" + calendarId + "," + calendarId + "]}").status);
	}

	@Test
	public void bobFollowsAlicesCalendarAndSeesItsEventsOnceSheAccepts() throws Exception {
		long calendarId = calendar(alice, "Travel");
		event(alice, calendarId, "Flight to Busan", 2, 7, "");
		// A follow request starts in WAIT, and bob cannot read the calendar until alice accepts.
		JsonNode link = data(bob.post(api("/calendar/feed?calendarId=" + calendarId), null));
		assertEquals("WAIT", link.get("state").asText());
		assertEquals(403, bob.get(events(calendarId, 0, 7)).status);
		// The follower cannot accept his own request. Only the calendar's owner can.
		assertEquals(403, bob.post(api("/calendar/follower/" + link.get("id").asLong() + "/accept"), null).status);
		assertTrue(data(alice.get(api("/calendar/follower"))).toString().contains("\"name\":\"Bob Lee\""));
		assertEquals("ACCEPT", data(alice.post(api("/calendar/follower/" + link.get("id").asLong() + "/accept"), null)).get("state").asText());

		assertTrue(data(bob.get(api("/calendar/feed"))).toString().contains("\"calendarName\":\"Travel\""));
		assertEquals("Flight to Busan", data(bob.get(events(calendarId, 0, 7))).get(0).get("summary").asText());
		// Blocking takes the access away again.
		assertEquals(200, alice.post(api("/calendar/follower/" + link.get("id").asLong() + "/block"), null).status);
		assertEquals(403, bob.get(events(calendarId, 0, 7)).status);
	}

	@Test
	public void searchFindsTheReadableEventsAndTheAdminRebuildsTheIndex() throws Exception {
		long calendarId = calendar(alice, "Finance");
		event(alice, calendarId, "Quarterly budget review", 3, 10, "");
		assertEquals("Quarterly budget review", data(alice.get(api("/search/calendar?keyword=budget"))).get(0).get("summary").asText());
		assertEquals(0, data(alice.get(api("/search/calendar?keyword=zebra"))).size());
		// Bob cannot read the Finance calendar, so its events never appear in his results.
		assertEquals(0, data(bob.get(api("/search/calendar?keyword=budget"))).size());

		// Written straight to the table, so the search index does not know the row until the full
		// import.
		GoServer.execute("INSERT INTO go_calendar_events (id, calendarId, companyId, type, summary, startTime, endTime, allDay, createdAt, updatedAt)"
				+ " VALUES (5900, " + calendarId + ", 1, 'NORMAL', 'Audit walkthrough', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, FALSE, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		assertEquals(0, data(alice.get(api("/search/calendar?keyword=walkthrough"))).size());
		assertEquals(200, admin().get(GoServer.adminUrl("/ad/api/search/calendar/full-import")).status);
		assertEquals(1, data(alice.get(api("/search/calendar?keyword=walkthrough"))).size());
		// After the import the earlier event is found exactly once.
		assertEquals(1, data(alice.get(api("/search/calendar?keyword=budget"))).size());
	}

	@Test
	public void theAdminAddsAYearlyHolidayThatTheUsersSeeAndDownloadsTheList() throws Exception {
		Http admin = admin();
		String holidays = GoServer.adminUrl("/ad/api/calendar/holiday");
		// yearly makes the holiday come back every year on the same month and day.
		long id = data(admin.post(holidays, "{\"summary\":\"Founders Day\",\"date\":\"" + TODAY.getYear() + "-09-15\",\"yearly\":true}")).get("id").asLong();
		assertTrue(data(admin.get(holidays)).toString().contains("\"summary\":\"Founders Day\""));
		Reply csv = admin.get(holidays + "/download");
		assertEquals(200, csv.status);
		// Checks both the CSV header and the row of this holiday.
		assertTrue(csv.body, csv.body.contains("Date,Name,Type,Every year") && csv.body.contains(TODAY.getYear() + "-09-15,Founders Day,HOLIDAY,true"));
		JsonNode nextYear = data(alice.get(api("/calendar/event/holiday/" + (TODAY.getYear() + 1))));
		// Next year's list holds the holiday at the start of 15 September in the default zone, as
		// epoch milliseconds.
		assertEquals(ZonedDateTime.of(LocalDate.of(TODAY.getYear() + 1, 9, 15).atStartOfDay(), ZoneId.systemDefault()).toInstant().toEpochMilli(),
				nextYear.get(0).get("startTime").asLong());

		assertEquals(400, admin.post(holidays, "{\"summary\":\"Bad\",\"date\":\"15.09.\"}").status);
		assertEquals(400, admin.get(holidays + "?sort=color").status);
		// another company's admin does not delete it
		assertEquals(404, otherCompanyAdmin().send("DELETE", holidays, "{\"ids\":[" + id + "]}").status);
		assertEquals(200, admin.send("DELETE", holidays, "{\"ids\":[" + id + "]}").status);
		assertEquals(0, data(alice.get(api("/calendar/event/holiday/" + (TODAY.getYear() + 1)))).size());
	}

	/** The site admin of Lab Co (company 1310), signed in on the admin side. */
	private static Http otherCompanyAdmin() throws IOException {
		Http labadmin = new Http();
		// Unlike admin(), the login reply is not asserted.
		labadmin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"labadmin\",\"password\":\"admin-pass-1\",\"companyId\":1310}");
		return labadmin;
	}

	@Test
	public void theAdminKeepsCompanyCalendarsThatEveryUserReads() throws Exception {
		Http admin = admin();
		long first = data(admin.post(GoServer.adminUrl("/ad/api/calendar"), "{\"name\":\"Company events\"}")).get("id").asLong();
		long second = data(admin.post(GoServer.adminUrl("/ad/api/calendar"), "{\"name\":\"Trainings\"}")).get("id").asLong();
		// The ids are given in the new order, putting the second calendar first.
		assertEquals(200, admin.send("PUT", GoServer.adminUrl("/ad/api/calendar/sort"), "{\"ids\":[" + second + "," + first + "]}").status);
		assertEquals("Trainings", data(admin.get(GoServer.adminUrl("/ad/api/calendar/list"))).get(0).get("name").asText());
		event(alice, first, "All hands", 1, 16, "");
		// An event that alice puts in a company calendar can be read by bob.
		assertEquals("All hands", data(bob.get(events(first, 0, 7))).get(0).get("summary").asText());
		// another company's admin neither reads nor removes them
		assertEquals(404, otherCompanyAdmin().get(GoServer.adminUrl("/ad/api/calendar/" + first)).status);
		assertEquals(404, otherCompanyAdmin().send("DELETE", GoServer.adminUrl("/ad/api/calendar/remove"), "{\"ids\":[" + first + "]}").status);
		// One call removes both calendars, after which the admin list is empty.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/calendar/remove"), "{\"ids\":[" + first + "," + second + "]}").status);
		assertEquals(0, data(admin.get(GoServer.adminUrl("/ad/api/calendar/list"))).size());
	}

	@Test
	public void openApiEventsWithAUserTokenAndWithAServerToken() throws Exception {
		String[] client = OAuthClients.register("Calendar Partner", "calendar");
		// A user token for alice, addressed by her e-mail address.
		String token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		String v1 = GoServer.userUrl("/openapi2/v1");
		Answer calendars = OAuthClients.call("GET", v1 + "/calendar/list", token, null);
		assertEquals(calendars.body, 200, calendars.status);
		long calendarId = JSON.readTree(calendars.body).get(0).get("id").asLong();
		String day = TODAY.plusDays(4).toString();
		// The OpenAPI takes "yyyy-MM-dd HH:mm" times, not the ISO offset times of the user API,
		// and returns them in the same form.
		Answer created = OAuthClients.call("POST", v1 + "/calendar/" + calendarId + "/event", token,
				"{\"summary\":\"Partner call\",\"startTime\":\"" + day + " 09:00\",\"endTime\":\"" + day + " 09:30\"}");
		assertEquals(created.body, 200, created.status);
		Answer read = OAuthClients.call("GET", v1 + "/calendar/" + calendarId + "/event/" + OAuthClients.field(created.body, "id"), token, null);
		assertEquals(day + " 09:00", OAuthClients.field(read.body, "startTime"));
		// An event created through the OpenAPI is visible in the user API.
		assertTrue(data(alice.get(events(calendarId, 0, 7))).toString().contains("Partner call"));
		assertEquals(400, OAuthClients.call("POST", v1 + "/calendar/" + calendarId + "/event", token, "{\"summary\":\"x\",\"startTime\":\"soon\"}").status);

		// A client token acts for the account named in accountId, with %20 for the space inside
		// the times.
		String server = OAuthClients.clientToken(client);
		Answer listed = OAuthClients.call("GET", v1 + "/server/calendar/event?accountId=2&calendarIds=" + calendarId + "&timeMin=" + day
				+ "%2000:00&timeMax=" + day + "%2023:59", server, null);
		assertTrue(listed.body, listed.body.contains("\"summary\":\"Partner call\""));
		// The same token cannot read alice's event for another account.
		assertEquals(403, OAuthClients.call("GET", v1 + "/server/calendar/" + calendarId + "/event/" + OAuthClients.field(created.body, "id")
				+ "?accountId=3", server, null).status);
	}

	@Test
	public void aCalDavClientListsWritesReadsAndDeletesTheEventsTheApiShows() throws Exception {
		long calendarId = calendar(alice, "Synced");
		String fromApi = event(alice, calendarId, "Dentist", 5, 8, "");
		String home = "alice@example.com/";
		// Wrong credentials get 401. Alice's own get a 207 multistatus that lists her calendar's
		// path.
		assertEquals("401", dav("PROPFIND", home, "alice@example.com:wrong", null)[0]);
		String[] listed = dav("PROPFIND", home, null, null);
		assertEquals("207", listed[0]);
		assertTrue(listed[1], listed[1].contains("/go/caldav/alice@example.com/" + calendarId));
		// Each event in the collection appears as its id plus ".ics".
		assertTrue(dav("PROPFIND", home + calendarId + "/", null, null)[1].contains(fromApi + ".ics"));

		// iCalendar lines end with CRLF. The start is 09:00 UTC six days from today, inside the
		// window of events(0, 8).
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//EN\r\nBEGIN:VEVENT\r\nUID:plan-42\r\nDTSTAMP:20260101T000000Z\r\n"
				+ "DTSTART:" + TODAY.plusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE) + "T090000Z\r\nDTEND:"
				+ TODAY.plusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE) + "T100000Z\r\nSUMMARY:Planning from CalDAV\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		// A PUT of a new UID creates the event (201), which the JSON API then shows. A DELETE
		// answers 204, after which the event is gone.
		assertEquals("201", dav("PUT", home + calendarId + "/plan-42.ics", null, ics)[0]);
		assertTrue(data(alice.get(events(calendarId, 0, 8))).toString().contains("Planning from CalDAV"));
		String[] read = dav("GET", home + calendarId + "/plan-42.ics", null, null);
		assertTrue(read[1], read[1].contains("SUMMARY:Planning from CalDAV") && read[1].contains("UID:plan-42"));
		assertEquals("204", dav("DELETE", home + calendarId + "/plan-42.ics", null, null)[0]);
		assertFalse(data(alice.get(events(calendarId, 0, 8))).toString().contains("Planning from CalDAV"));
		// bob signs in, but alice's home is not his
		assertTrue(dav("PROPFIND", home, "bob@example.com:bob-pass-1", null)[0].startsWith("40"));
	}

	/** A DAV request with basic authentication (alice's unless given), depth 1; its status and body. */
	private static String[] dav(String method, String path, String credentials, String body) throws IOException {
		// Overriding getMethod lets this one request class send any verb, PROPFIND included, with
		// or without a body.
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(URI.create(GoServer.userUrl("/caldav/" + path)));
		// A null credentials argument means alice's.
		String auth = credentials == null ? "alice@example.com:alice-pass-1" : credentials;
		// Basic authentication is the Base64 of "user:password" in UTF-8.
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		// Depth 1 asks for the collection and its direct children.
		request.setHeader("Depth", "1");
		if (body != null) {
			request.setEntity(new StringEntity(body, ContentType.create("text/calendar", StandardCharsets.UTF_8)));
		}
		// Both the client and the response are closed by the try. The result is the status as text
		// and the body, or "" when the reply has no entity.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			return new String[] {String.valueOf(response.getStatusLine().getStatusCode()),
					response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8)};
		}
	}
}
