/*
 * Exercises admin notices end to end. A site admin creates a notice, a user of the same company
 * reads it, the admin sees who read it, and deletion hides it from that user. A second test checks
 * validation, HTML cleaning of content, company scoping, and that only the system admin may write
 * front notices. Times are epoch milliseconds read from the clock when each test starts.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * A site admin writes notices that his company's users read; front notices are the system
 * admin's.
 */
public class AdminNoticeTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * The title goes into the JSON unescaped, so it must not contain quotes; the HTML in the
	 * content lets the server's handling of markup show.
	 */
	private static String notice(String title, long start, long end) {
		return "{\"title\":\"" + title + "\",\"content\":\"<b>Friday</b> at 3\",\"recurrence\":\"ONCE\",\"startTime\":" + start + ",\"endTime\":" + end + "}";
	}

	@Test
	public void writeANoticeAndReadItOnTheUserSide() throws Exception {
		long now = System.currentTimeMillis();
		Http admin = AdminSupport.siteAdmin();
		// The window runs from a minute ago to an hour ahead, so the notice is already live when
		// alice asks for it.
		Reply created = admin.post(GoServer.adminUrl("/ad/api/notice"), notice("Fire drill", now - 60_000, now + 3_600_000));
		assertEquals(created.body, 200, created.status);
		// The id is kept as text so it can go straight into later URLs and JSON bodies.
		String id = AdminSupport.field(created.body, "id");

		Http alice = new Http();
		alice.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}");
		assertTrue(alice.get(GoServer.userUrl("/api/notice/normal")).body.contains("\"title\":\"Fire drill\""));
		assertEquals(200, alice.get(GoServer.userUrl("/api/notice/" + id)).status);
		// The reader list shows alice because of her read on the line above.
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/notice/" + id + "/reader")).body.contains("\"loginId\":\"alice\""));
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/notice/all?searchtype=title&keyword=fire")).body.contains("\"id\":" + id));

		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/notice"), "{\"ids\":[" + id + "]}").status);
		// Once deleted, the notice answers 404 on the user side.
		assertEquals(404, alice.get(GoServer.userUrl("/api/notice/" + id)).status);
	}

	@Test
	public void noticesAreCheckedAndKeptToTheirCompany() throws Exception {
		long now = System.currentTimeMillis();
		Http admin = AdminSupport.siteAdmin();
		// An end one millisecond before the start is refused with 400.
		assertEquals(400, admin.post(GoServer.adminUrl("/ad/api/notice"), notice("Backwards", now, now - 1)).status);
		Reply preview = admin.post(GoServer.adminUrl("/ad/api/notice/contentpreview"), "{\"content\":\"<b>x</b><script>y()</script>\"}");
		// The preview keeps the bold tag and drops the script element with its content.
		assertEquals("<b>x</b>", AdminSupport.field(preview.body, "data"));
		// another company's notice cannot be changed
		assertEquals(404, admin.send("PUT", GoServer.adminUrl("/ad/api/notice/543"), notice("Mine now", now, now + 1000)).status);
		// front notices are the system admin's
		assertEquals(403, admin.post(GoServer.adminUrl("/ad/api/notice/front"), notice("Maintenance", now, now + 1000)).status);
		// The same front notice that the site admin was refused is accepted from the system admin.
		Http sys = AdminSupport.systemAdmin();
		String front = AdminSupport.field(sys.post(GoServer.adminUrl("/ad/api/notice/front"), notice("Maintenance", now, now + 1000)).body, "id");
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/notice/front")).body.contains("\"title\":\"Maintenance\""));
		// Deleting the front notice keeps it out of the listings of later runs.
		sys.send("DELETE", GoServer.adminUrl("/ad/api/notice"), "{\"ids\":[" + front + "]}");
	}
}
