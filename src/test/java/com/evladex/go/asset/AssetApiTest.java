/*
 * Tests the asset endpoints of a running server over HTTP, as the admin and as users. It reuses
 * CalendarApiTest's sign-in and reply helpers. asset() makes an asset and its items on the admin
 * side and returns their ids in one array, which reserve() indexes by item number. Reservation
 * times are epoch milliseconds computed from today in the system zone by at(), and iso() formats
 * them for query strings. Each test makes its own asset, so reservations from different tests do
 * not overlap.
 */
package com.evladex.go.asset;

import static com.evladex.go.calendar.CalendarApiTest.api;
import static com.evladex.go.calendar.CalendarApiTest.data;
import static com.evladex.go.calendar.CalendarApiTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.calendar.CalendarApiTest;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Assets through the API: the admin's assets and items, reservations (overlaps refused, also when
 * sent at once), repeating reservations and the weekly view, rentals and returns, reservations
 * shown in the calendar, and assets shared in a company group.
 */
public class AssetApiTest {

	private static final LocalDate TODAY = LocalDate.now();

	private static Http admin;
	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		admin = CalendarApiTest.admin();
		alice = signIn("alice", "alice-pass-1");
		bob = signIn("bob", "bob-pass-1");
	}

	/** The time (days from today, at the hour) as epoch millis. */
	private static long at(int days, int hour) {
		// For example, at(1, 10) is tomorrow at 10:00 local time, as milliseconds since the epoch.
		return ZonedDateTime.of(TODAY.plusDays(days).atTime(hour, 0), ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** An asset of company 1 made on the admin side with its items; {assetId, itemIds...}. */
	private static long[] asset(String json, String... items) throws IOException {
		// Index 0 holds the asset id and index 1 onward the item ids, in the order given.
		long[] ids = new long[1 + items.length];
		ids[0] = data(admin.post(GoServer.adminUrl("/ad/api/asset"), json)).get("id").asLong();
		for (int i = 0; i < items.length; i++) {
			ids[1 + i] = data(admin.post(GoServer.adminUrl("/ad/api/asset/" + ids[0] + "/item"), "{\"name\":\"" + items[i] + "\"}")).get("id").asLong();
		}
		return ids;
	}

	private static Reply reserve(Http who, long[] asset, int item, String times) throws IOException {
		// item is an index into the array from asset(), so 1 is the first item. times is JSON
		// fields without braces, so "" sends an empty object.
		return who.post(api("/asset/" + asset[0] + "/item/" + asset[item] + "/reserve"), "{" + times + "}");
	}

	private static String times(int days, int fromHour, int toHour) {
		return "\"startTime\":" + at(days, fromHour) + ",\"endTime\":" + at(days, toHour);
	}

	@Test
	public void anItemIsReservedOnceAndBobTakesTheOtherOne() throws Exception {
		long[] rooms = asset("{\"name\":\"Meeting rooms\"}", "Room A", "Room B");
		assertEquals(2, data(alice.get(api("/asset/" + rooms[0] + "/item"))).size());
		data(admin.send("PUT", GoServer.adminUrl("/ad/api/asset/" + rooms[0] + "/attribute/item"), "{\"attributes\":[{\"name\":\"Seats\"}]}"));
		assertEquals("Seats", data(alice.get(api("/asset/" + rooms[0] + "/attribute/item"))).get("attributes").get(0).get("name").asText());
		assertEquals("Alice Kim", data(reserve(alice, rooms, 1, times(1, 10, 11))).get("user").get("name").asText());
		// The request starts half an hour (1800000 ms) into alice's 10–11 slot and ends at 12, so
		// it overlaps her reservation.
		Reply overlap = reserve(bob, rooms, 1, "\"startTime\":" + (at(1, 10) + 1800000) + ",\"endTime\":" + at(1, 12));
		assertEquals(400, overlap.status);
		assertTrue(overlap.body.contains("held already"));
		// The same hours on the other item are accepted, because overlaps are checked per item.
		assertEquals(200, reserve(bob, rooms, 2, times(1, 10, 11)).status);
		String free = "?startTime=" + iso(at(1, 10)) + "&endTime=" + iso(at(1, 11));
		// Both rooms are held from 10 to 11, so no item is free in that window.
		assertEquals(0, data(alice.get(api("/asset/" + rooms[0] + "/item/reservation/availability" + free))).size());
		assertTrue(data(bob.get(api("/asset/my/reservation"))).toString().contains("\"itemName\":\"Room B\""));
		// An end hour before the start hour is refused.
		assertEquals(400, reserve(alice, rooms, 2, times(2, 11, 10)).status);
		assertEquals(403, bob.send("DELETE", api("/asset/" + rooms[0]), null).status);
	}

	@Test
	public void twoReservationsOfAnItemSentAtOnceAreRefused() throws Exception {
		long[] cars = asset("{\"name\":\"Cars\"}", "Van");
		boolean refused = false;
		// Up to five rounds, each on a new day from 10 to 14 so earlier rounds don't block it. The
		// loop stops once a refusal for a request still being handled is seen.
		for (int round = 0; round < 5 && !refused; round++) {
			int day = 10 + round;
			// Six identical requests for the same slot are sent together.
			List<Reply> replies = Http.atOnce(6, () -> reserve(alice, cars, 1, times(day, 8, 9)));
			refused = replies.stream().anyMatch(reply -> reply.status == 400 && reply.body.contains("still being handled"));
			// Whichever way the others fail, exactly one request in each round must succeed.
			assertEquals(1, replies.stream().filter(reply -> reply.status == 200).count());
		}
		assertTrue("no reservation sent at once was refused", refused);
	}

	@Test
	public void aWeeklyReservationFillsTheWeeklyViewsAndIsCutFromAnInstanceOn() throws Exception {
		long[] halls = asset("{\"name\":\"Halls\"}", "Main hall");
		JsonNode first = data(reserve(alice, halls, 1, times(1, 13, 14) + ",\"recurrence\":\"FREQ=WEEKLY;COUNT=3\""));
		// The first reservation of a series carries its own id as the groupId.
		assertEquals(first.get("id").asLong(), first.get("groupId").asLong());
		String item = api("/asset/" + halls[0] + "/item/" + halls[1]);
		for (int week = 0; week < 3; week++) {
			// A weekly view starting on each occurrence's day (days 1, 8 and 15) must show that
			// date first, with the one reservation on it.
			JsonNode day = data(alice.get(item + "/weekly?fromDate=" + iso(at(1 + 7 * week, 0)))).get("days").get(0);
			assertEquals(TODAY.plusDays(1 + 7 * week).toString(), day.get("date").asText());
			assertEquals(1, day.get("reservations").size());
		}
		JsonNode group = data(alice.get(api("/asset/reservation/" + first.get("id").asLong())));
		assertEquals(3, group.size());
		// Day 8 from 13 to 14 is the series' second occurrence, so bob is refused.
		assertEquals(400, reserve(bob, halls, 1, times(8, 13, 14)).status);
		// Cutting with recurChange=after from the second instance removes it and the third,
		// leaving only the first, so bob can then take day 8.
		assertEquals(200, alice.send("DELETE", api("/asset/item/loop/reservation?reservationId=" + group.get(1).get("id").asLong()
				+ "&recurChange=after"), null).status);
		assertEquals(1, data(alice.get(api("/asset/reservation/" + first.get("id").asLong()))).size());
		assertEquals(200, reserve(bob, halls, 1, times(8, 13, 14)).status);
	}

	@Test
	public void aWeeklyReservationMovesAWeekLaterAsAWhole() throws Exception {
		long[] stages = asset("{\"name\":\"Stages\"}", "Stage");
		long first = data(reserve(alice, stages, 1, times(1, 13, 14) + ",\"recurrence\":\"FREQ=WEEKLY;COUNT=3\"")).get("id").asLong();
		// With recurChange=all, the new times on day 8 shift the whole series, so it then falls on
		// days 8, 15 and 22. Day 1 is empty and day 22 holds one reservation.
		data(alice.send("PUT", api("/asset/item/loop/reservation?reservationId=" + first + "&recurChange=all"), "{" + times(8, 13, 14) + "}"));
		String item = api("/asset/" + stages[0] + "/item/" + stages[1]);
		assertEquals(0, data(alice.get(item + "/weekly?fromDate=" + iso(at(1, 0)))).get("days").get(0).get("reservations").size());
		assertEquals(1, data(alice.get(item + "/weekly?fromDate=" + iso(at(22, 0)))).get("days").get(0).get("reservations").size());
	}

	@Test
	public void aRentedItemIsOutUntilItsRenterReturnsIt() throws Exception {
		long[] laptops = asset("{\"name\":\"Laptops\",\"rental\":true}", "Laptop 1");
		// On a rental asset, only an end time is sent, and the reservation is of type RENTAL.
		JsonNode rental = data(reserve(alice, laptops, 1, "\"endTime\":" + at(3, 18)));
		assertEquals("RENTAL", rental.get("type").asText());
		// While the item is rented out, another rental request is refused.
		Reply again = reserve(bob, laptops, 1, "");
		assertEquals(400, again.status);
		assertTrue(again.body.contains("rented out"));
		String item = api("/asset/" + laptops[0] + "/item/" + laptops[1]);
		assertEquals("Laptop 1", data(alice.get(api("/asset/" + laptops[0] + "/item/rental/rented"))).get(0).get("name").asText());
		assertEquals(rental.get("id").asLong(), data(bob.get(item + "/reservation/current")).get("id").asLong());
		// Only the renter can return the item; bob gets 403.
		assertEquals(403, bob.send("PUT", item + "/reservation/return", null).status);
		assertTrue(data(alice.send("PUT", item + "/reservation/return", null)).get("returnedAt").asLong() > 0);
		assertEquals("AVAILABLE", data(alice.get(item)).get("rentStatus").asText());
		// After the return, the item is available and bob can rent it.
		assertEquals(200, reserve(bob, laptops, 1, "").status);
	}

	@Test
	public void aReservationOfACalendarAssetIsAnEventOfTheReserversCalendar() throws Exception {
		// With refCalendar set, each reservation adds an event to the reserver's calendar, and its
		// id comes back as eventId.
		long[] cars = asset("{\"name\":\"Pool cars\",\"refCalendar\":true}", "Sedan");
		JsonNode reservation = data(reserve(bob, cars, 1, times(2, 8, 12)));
		String eventId = reservation.get("eventId").asText();
		// The daily event list is asked for by the year and month of the reserved day.
		String daily = api("/calendar/user/me/event/daily?year=" + TODAY.plusDays(2).getYear() + "&month=" + TODAY.plusDays(2).getMonthValue());
		assertTrue(data(bob.get(daily)).toString().contains("\"id\":\"" + eventId + "\""));
		assertTrue(data(bob.get(api("/asset/reservation/calendar/" + reservation.get("id").asLong()))).get("data").asBoolean());
		assertEquals(1, data(bob.get(api("/asset/my/reservation/calendar/" + eventId))).size());
		// Deleting the reservation also removes its event.
		assertEquals(200, bob.send("DELETE", api("/asset/item/reservation"), "{\"ids\":[" + reservation.get("id").asLong() + "]}").status);
		assertFalse(data(bob.get(daily)).toString().contains("\"id\":\"" + eventId + "\""));
	}

	@Test
	public void deletingAnItemOrItsAssetRemovesTheEventsOfItsReservations() throws Exception {
		long[] vans = asset("{\"name\":\"Vans\",\"refCalendar\":true}", "Van 1", "Van 2");
		// These are the JSON fragments searched for in the event list.
		String first = "\"id\":\"" + data(reserve(bob, vans, 1, times(6, 8, 9))).get("eventId").asText() + "\"";
		String second = "\"id\":\"" + data(reserve(bob, vans, 2, times(6, 8, 9))).get("eventId").asText() + "\"";
		String daily = api("/calendar/user/me/event/daily?year=" + TODAY.plusDays(6).getYear() + "&month=" + TODAY.plusDays(6).getMonthValue());
		// Deleting the second item removes only its reservation's event. Deleting the whole asset
		// then removes the rest.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/asset/" + vans[0] + "/item/" + vans[2]), null).status);
		String events = data(bob.get(daily)).toString();
		assertTrue(events.contains(first) && !events.contains(second));
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/asset/" + vans[0]), null).status);
		assertFalse(data(bob.get(daily)).toString().contains(first));
	}

	@Test
	public void anAssetSharedInTheCompanyGroupIsInTheOtherCompanysMenu() throws Exception {
		long[] projectors = asset("{\"name\":\"Projectors\"}", "Beamer");
		Http system = new Http();
		// The system admin signs in under its own company id, and only it can manage company
		// groups and their shares.
		assertEquals(200, system.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"sysadmin\",\"password\":\"admin-pass-1\",\"companyId\":1310}").status);
		long group = data(system.post(GoServer.adminUrl("/ad/api/system/companygroup"), "{\"name\":\"Example group\",\"companyIds\":[1,200]}")).get("id").asLong();
		String shares = GoServer.adminUrl("/ad/api/system/companygroup/" + group + "/asset/shares");
		// The company admin cannot share the asset; the system session can.
		assertEquals(403, admin.post(shares, "{\"assetId\":" + projectors[0] + "}").status);
		assertTrue(system.post(shares, "{\"assetId\":" + projectors[0] + "}").body.contains("\"assetName\":\"Projectors\""));
		Http erin = new Http();
		assertEquals(200, erin.post(GoServer.userUrl("/api/login"), "{\"username\":\"erin\",\"password\":\"erin-pass-1\",\"companyId\":200}").status);
		assertTrue(data(erin.get(api("/asset/share"))).toString().contains("\"name\":\"Projectors\""));
		assertEquals(200, reserve(erin, projectors, 1, times(4, 9, 10)).status);
		// Removing the share returns an empty list, and erin's next reservation is refused with
		// 403.
		assertEquals("[]", system.send("DELETE", shares, "[{\"assetId\":" + projectors[0] + "}]").body);
		assertEquals(403, reserve(erin, projectors, 1, times(5, 9, 10)).status);
		assertEquals(200, system.send("DELETE", GoServer.adminUrl("/ad/api/system/companygroup/" + group), null).status);
	}

	private static String iso(long millis) {
		// The time keeps its zone offset, and a + in the offset is written as %2B, because a raw +
		// in a query string is read as a space.
		return ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")).replace("+", "%2B");
	}
}
