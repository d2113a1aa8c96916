/*
 * Exercises the admin API for company menus, messenger quick links and an admin's own console menu
 * favorites, signed in as the same site admin in every test. Each test creates its own rows and
 * checks ordering and validation through status codes and through where names appear in the JSON
 * reply. It then deletes what it made, so later runs start from an empty menu list. The server is
 * started once, before any test of the class runs.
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
 * A site admin keeps his company's menus and messenger links, and his own favorite console menus.
 */
public class MenuAndLinkTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void createReorderAndDeleteMenus() throws Exception {
		Http admin = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		// The new menu's id is read from the create reply and later spliced without quotes into
		// the "ids" arrays below.
		String wiki = AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/menu"), "{\"name\":\"Wiki\",\"url\":\"https://wiki.lab.example.net\"}").body, "id");
		// A menu with an appName and an app-relative url is a page of the site, which is why it
		// can become the landing page further down.
		Reply home = admin.post(GoServer.adminUrl("/ad/api/menu"), "{\"name\":\"Board\",\"appName\":\"board\",\"url\":\"app/board\"}");
		assertEquals(home.body, 200, home.status);
		String board = AdminSupport.field(home.body, "id");
		Reply ordered = admin.send("PUT", GoServer.adminUrl("/ad/api/menu/order"), "{\"ids\":[" + board + "," + wiki + "]}");
		// Order is checked by position in the reply body: after sending [board, wiki], "Board"
		// must appear before "Wiki". The body doubles as the failure message.
		assertTrue(ordered.body, ordered.body.indexOf("\"name\":\"Board\"") < ordered.body.indexOf("\"name\":\"Wiki\""));
		// An order list that leaves out one of the existing menus is refused with 400, so a
		// reorder must name every menu.
		assertEquals(400, admin.send("PUT", GoServer.adminUrl("/ad/api/menu/order"), "{\"ids\":[" + wiki + "]}").status);
		assertEquals(400, admin.post(GoServer.adminUrl("/ad/api/menu"), "{\"name\":\"No url\"}").status);

		// the landing page must be a page of the site
		assertEquals(200, admin.send("PUT", GoServer.adminUrl("/ad/api/menu/initmenu/" + board), "{}").status);
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/menu/" + board)).body.contains("\"initMenu\":true"));
		// The external wiki menu is refused as landing page with 500, not 400.
		assertEquals(500, admin.send("PUT", GoServer.adminUrl("/ad/api/menu/initmenu/" + wiki), "{}").status);

		// Deleting both ids in one call must leave an empty "data" array, which holds only if the
		// company had no other menus.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/menu"), "{\"ids\":[" + wiki + "," + board + "]}").status);
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/menulist")).body.contains("\"data\":[]"));
	}

	@Test
	public void createReorderAndDeleteMessengerLinks() throws Exception {
		Http admin = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		String docs = AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/messenger/link"), "{\"name\":\"Docs\",\"url\":\"https://docs.lab.example.net\",\"useQuickLink\":true}").body, "id");
		String home = AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/messenger/link"), "{\"name\":\"Home\",\"url\":\"app/home\",\"useQuickLink\":true}").body, "id");
		// A url with the javascript: scheme is refused, while the absolute and app-relative urls
		// above are accepted.
		assertEquals(400, admin.post(GoServer.adminUrl("/ad/api/messenger/link"), "{\"name\":\"Bad\",\"url\":\"javascript:alert(1)\"}").status);
		Reply ordered = admin.send("PUT", GoServer.adminUrl("/ad/api/messenger/reorder"), "{\"ids\":[" + home + "," + docs + "]}");
		assertTrue(ordered.body, ordered.body.indexOf("\"name\":\"Home\"") < ordered.body.indexOf("\"name\":\"Docs\""));
		assertEquals(400, admin.send("PUT", GoServer.adminUrl("/ad/api/messenger/reorder"), "{\"ids\":[" + home + "]}").status);
		// another company's link is out of reach
		assertEquals(404, admin.get(GoServer.adminUrl("/ad/api/messenger/link/560")).status);
		Reply left = admin.send("DELETE", GoServer.adminUrl("/ad/api/messenger/link"), "{\"ids\":[" + home + "]}");
		// The delete reply lists the links that remain, renumbered. Home was seq 1 and Docs seq 2
		// after the reorder, so removing Home leaves Docs at seq 1.
		assertTrue(left.body, left.body.contains("\"name\":\"Docs\",\"url\":\"https://docs.lab.example.net\",\"seq\":1"));
		// This is cleanup only, and its status is not checked.
		admin.send("DELETE", GoServer.adminUrl("/ad/api/messenger/link"), "{\"ids\":[" + docs + "]}");
	}

	@Test
	public void keepFavoriteAndRecentConsoleMenus() throws Exception {
		Http admin = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		// The first access of a key reports an accessCount of 1, so this expects no earlier access
		// of "company.users" in the same database.
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/menu/access?adminMenuKey=company.users")).body.contains("\"accessCount\":1"));
		// The reply to setting the favorite is not checked; the favorites read below proves it.
		admin.send("PUT", GoServer.adminUrl("/ad/api/menu/favorite"), "{\"adminMenuKey\":\"company.users\",\"favorite\":true}");
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/menu/favorites")).body.contains("\"adminMenuKey\":\"company.users\""));
		// The access call above is also what puts the key in the recent list.
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/menu/recent")).body.contains("\"adminMenuKey\":\"company.users\""));
		// A key containing a space is refused with 400.
		assertEquals(400, admin.get(GoServer.adminUrl("/ad/api/menu/access?adminMenuKey=bad%20key")).status);
	}
}
