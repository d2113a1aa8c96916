/*
 * Drives the user dashboard and gadget endpoints and the admin gadget-spec endpoints over HTTP
 * with signed-in sessions. Setup starts the server and signs in one user and the admin once, and
 * both tests share those sessions. The first test builds a dashboard, places gadgets in boxes and
 * tears them down, checking order and ownership. The second registers a spec from an uploaded JSON
 * file, sees it appear in and vanish from the users' list, and resyncs it from its file after the
 * database row is changed.
 */
package com.evladex.go.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Dashboards through the API: a user's dashboard and its gadgets (added, moved, changed,
 * removed), and the admin's gadget specs from spec files, offered to the users.
 */
public class DashboardApiTest {

	private static Http alice;
	private static Http admin;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", true);
	}

	/**
	 * User endpoints live under /api on the user URL.
	 */
	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/**
	 * Admin endpoints live under /ad/api on the admin URL.
	 */
	private static String adminApi(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	@Test
	public void gadgetsAreAddedMovedChangedAndRemoved() throws Exception {
		long dashboard = alice.post(api("/dashboard"), "{\"title\":\"Home\",\"type\":\"USER\"}").data().get("id").asLong();
		// Spec 6000 is the seeded Clock spec with a city option; this first gadget is placed in
		// box 0 without a boxOrder.
		long clock = alice.post(api("/gadget"), "{\"dashboardId\":" + dashboard + ",\"specId\":6000,\"boxNumber\":0}").data().get("id").asLong();
		// Inserting at boxOrder 0 of the same box puts this gadget ahead of the first, so the list
		// below holds it at index 0 and the clock at index 1.
		long second = alice.post(api("/gadget"), "{\"dashboardId\":" + dashboard + ",\"specId\":6000,\"boxNumber\":0,\"boxOrder\":0}").data().get("id")
				.asLong();
		JsonNode gadgets = alice.get(api("/dashboard/" + dashboard + "/gadget")).data();
		assertEquals(second, gadgets.get(0).get("id").asLong());
		// Options start from the spec's defaults, so the clock's city reads Seoul before any
		// change.
		assertEquals("Seoul", gadgets.get(1).get("options").get("city").asText());
		assertEquals("Clock", gadgets.get(1).get("spec").get("title").asText());

		// Moving the clock to box 1 leaves the other gadget alone in box 0 at order 0.
		JsonNode moved = alice.send("PUT", api("/gadget/" + clock + "/move"), "{\"id\":" + clock + ",\"boxNumber\":1,\"boxOrder\":0}").data();
		assertEquals(1, moved.get("boxNumber").asInt());
		assertEquals(0, alice.get(api("/gadget/" + second)).data().get("boxOrder").asInt());
		// The PUT sends only options; the next read shows the city changed to Busan.
		alice.send("PUT", api("/gadget/" + clock), "{\"options\":{\"city\":\"Busan\"}}").data();
		assertEquals("Busan", alice.get(api("/gadget/" + clock)).data().get("options").get("city").asText());
		alice.send("DELETE", api("/gadget/" + clock), null).data();
		// A removed gadget reads as 404.
		assertEquals(404, alice.get(api("/gadget/" + clock)).status);
		// Removing box 0 removes the gadgets still in it, so the dashboard's list becomes empty.
		alice.send("DELETE", api("/dashboard/" + dashboard + "/gadget/box"), "{\"boxNumbers\":[0]}").data();
		assertEquals(0, alice.get(api("/dashboard/" + dashboard + "/gadget")).data().size());

		// a user's dashboard is his own; a gadget needs a box, keeps its spec; a dashboard is a user's
		Http bob = Http.signIn("bob", "bob-pass-1", false);
		assertEquals(403, bob.get(api("/dashboard/" + dashboard + "/gadget")).status);
		assertEquals(403, bob.send("DELETE", api("/dashboard/" + dashboard), null).status);
		assertEquals(400, alice.post(api("/gadget"), "{\"dashboardId\":" + dashboard + ",\"specId\":6000}").status);
		assertEquals(400, alice.post(api("/gadget"), "{\"dashboardId\":" + dashboard + ",\"specId\":999}").status);
		assertEquals(400, alice.post(api("/dashboard"), "{\"title\":\"Shared\",\"type\":\"COMPANY\"}").status);
		assertEquals("Start", alice.send("PUT", api("/dashboard/" + dashboard), "{\"title\":\"Start\"}").data().get("title").asText());
		alice.send("DELETE", api("/dashboard/" + dashboard), null).data();
		// Once the dashboard is deleted, an update to it gets 404.
		assertEquals(404, alice.send("PUT", api("/dashboard/" + dashboard), "{\"title\":\"Gone\"}").status);
	}

	@Test
	public void gadgetSpecsOfTheAdminAreOfferedToUsers() throws Exception {
		// Spec file content: code identifies the spec and must be unique, title is what users see,
		// options are the gadget defaults.
		String file = "{\"code\":\"weather\",\"title\":\"Weather\",\"options\":{\"unit\":\"C\"}}";
		long spec = admin.upload("POST", adminApi("/gadgetspec"), "weather.json", file.getBytes(StandardCharsets.UTF_8)).data().get("id").asLong();
		assertTrue(alice.get(api("/dashboard/gadgetspec")).data().toString().contains("\"title\":\"Weather\""));
		// Uploading the same code again is refused with 400, and so is a file with no code.
		assertEquals(400, admin.upload("POST", adminApi("/gadgetspec"), "weather.json", file.getBytes(StandardCharsets.UTF_8)).status);
		assertEquals(400, admin.upload("POST", adminApi("/gadgetspec"), "bad.json", "{\"title\":\"No code\"}".getBytes(StandardCharsets.UTF_8)).status);

		// available false keeps the spec for the admin but removes it from the users' list, as the
		// next assert shows.
		String changed = "{\"code\":\"weather\",\"title\":\"Weather now\",\"available\":false}";
		assertEquals("Weather now", admin.upload("PUT", adminApi("/gadgetspec/" + spec), "weather.json", changed.getBytes(StandardCharsets.UTF_8)).data()
				.get("title").asText());
		assertFalse(alice.get(api("/dashboard/gadgetspec")).data().toString().contains("Weather"));
		// A PUT whose file names a code other than the stored spec's gets 404.
		assertEquals(404, admin.upload("PUT", adminApi("/gadgetspec/" + spec), "x.json", "{\"code\":\"radar\",\"title\":\"R\"}".getBytes(StandardCharsets.UTF_8))
				.status);

		// the registered spec is made to match its file again, once changed in the database
		GoServer.execute("UPDATE go_gadget_specs SET title = 'Stale' WHERE code = 'weather'");
		// filesync answers with the specs as read from their files, so the title comes back as the
		// file's, not the Stale value.
		assertTrue(admin.get(adminApi("/gadgetspec/private/filesync")).data().toString().contains("Weather now"));
		// Delete answers with the removed spec, after which the admin's list no longer holds its
		// code.
		assertEquals("weather", admin.send("DELETE", adminApi("/gadgetspec/" + spec), null).data().get("code").asText());
		assertFalse(admin.get(adminApi("/gadgetspec")).data().toString().contains("weather"));
	}
}
