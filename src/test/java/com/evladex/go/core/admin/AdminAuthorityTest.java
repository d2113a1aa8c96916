/*
 * Checks admin authority on the admin side over HTTP. It covers site admin groups and their
 * members, the default group, admin roles given by the system admin, an admin's console settings,
 * and app managers. url puts paths under /ad/api, ok fails unless the reply is 200 and returns it,
 * and adminSignIn gives only the status of a fresh admin sign-in. That status shows whether a user
 * holds admin rights at that moment, so each test grants, checks by signing in, and revokes in
 * finally.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Admin authorities on the admin side: a site's admin authority groups and their members (site
 * admins), the admin roles a system admin gives, an admin's own console settings, and app
 * managers. Each test gives back what it gave, so the fixture's users stay as the other tests know
 * them.
 */
public class AdminAuthorityTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	static String url(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	static Reply ok(Reply reply) {
		assertEquals(reply.body, 200, reply.status);
		return reply;
	}

	/**
	 * A status of 200 means the user may sign in to the admin side; 403 means no authority.
	 */
	static int adminSignIn(String user, String password, long companyId) throws Exception {
		return new Http().post(url("/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":" + companyId + "}").status;
	}

	@Test
	public void domainAdminAuthorityIsGrantedAndRevoked() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// Creates a group that closes two menus and keeps its id for the later calls and the
		// cleanup.
		String group = AdminSupport.field(ok(admin.post(url("/domainadmin/auth"),
				"{\"name\":\"Helpdesk\",\"inaccessibleMenus\":[\"company.config\",\"company.users\"]}")).body, "id");
		try {
			assertEquals("fay is no admin yet", 403, adminSignIn("fay", "fay-pass-1", 1));
			// Adding user 202, fay, to the group lets her sign in as an admin, and the menus call
			// lists what her group closes.
			ok(admin.post(url("/domainadmin/auth/user?authGroupId=" + group + "&userId=202"), null));
			Http fay = AdminSupport.signIn("fay", "fay-pass-1", 1);
			String menus = ok(fay.get(url("/domainadmin/auth/menus"))).body;
			assertTrue(menus, menus.contains("company.config") && menus.contains("company.users"));
			assertEquals("already a member", 400, admin.post(url("/domainadmin/auth/user?authGroupId=" + group + "&userId=202"), null).status);

			String members = ok(admin.get(url("/domainadmin/auth/" + group))).body;
			// Reads the membership id from the group's users part; the member delete takes a JSON
			// list of these ids.
			String membership = AdminSupport.field(members.substring(members.indexOf("\"users\"")), "id");
			assertTrue(members, members.contains("\"userId\":202,\"name\":\"Fay Moon\""));
			ok(admin.send("DELETE", url("/domainadmin/auth/users"), "[" + membership + "]"));
			assertEquals("no group left, no authority", 403, adminSignIn("fay", "fay-pass-1", 1));
		} finally {
			// Deletes the group whatever the outcome, so fay keeps no admin authority.
			admin.send("DELETE", url("/domainadmin/auth"), "{\"id\":" + group + "}");
		}
	}

	@Test
	public void defaultGroupOpensEveryMenuAndGroupsAreChecked() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		String all = ok(admin.get(url("/domainadmin/auth/all"))).body;
		// The site admin, user 1, sits in the default group.
		assertTrue("the site admin is in the default group", all.startsWith("{\"data\":[{\"id\"") && all.contains("\"defaultGroup\":true")
				&& all.contains("\"userId\":1,\"name\":\"Site Admin\""));
		String defaultId = AdminSupport.field(ok(admin.get(url("/domainadmin/auth/default"))).body, "id");
		// The default group may neither close a menu nor be deleted, and the site admin's own
		// closed menus form an empty list.
		assertEquals("the default group closes no menu", 400, admin.send("PUT", url("/domainadmin/auth"),
				"{\"id\":" + defaultId + ",\"name\":\"All\",\"inaccessibleMenus\":[\"company.users\"]}").status);
		assertEquals(400, admin.send("DELETE", url("/domainadmin/auth"), "{\"id\":" + defaultId + "}").status);
		assertEquals(0, ok(admin.get(url("/domainadmin/auth/menus"))).body.indexOf("{\"data\":[]"));

		String group = AdminSupport.field(ok(admin.post(url("/domainadmin/auth"), "{\"name\":\"Auditors\"}")).body, "id");
		try {
			// Names are compared without regard to case, so auditors clashes with Auditors.
			assertEquals("name taken", 400, admin.post(url("/domainadmin/auth"), "{\"name\":\"auditors\"}").status);
			assertTrue(ok(admin.send("PUT", url("/domainadmin/auth"), "{\"id\":" + group + ",\"name\":\"Readers\",\"inaccessibleMenus\":[\"system\"]}"))
					.body.contains("\"name\":\"Readers\""));
			// The admin of company 1310 cannot see company 1's group and gets 404.
			assertEquals(404, AdminSupport.signIn("labadmin", "admin-pass-1", 1310).get(url("/domainadmin/auth/" + group)).status);

			// Adding dan (200) to the default group makes him an admin. The site admin, user 1,
			// cannot remove himself, and removing dan takes his authority away again.
			ok(admin.post(url("/domainadmin/default/user?userId=200"), null));
			assertEquals(200, adminSignIn("dan", "dan-pass-1", 1));
			assertEquals("not his own", 400, admin.send("DELETE", url("/domainadmin/default/users"), "[1]").status);
			ok(admin.send("DELETE", url("/domainadmin/default/users"), "[200]"));
			assertEquals(403, adminSignIn("dan", "dan-pass-1", 1));
		} finally {
			ok(admin.send("DELETE", url("/domainadmin/auth"), "{\"id\":" + group + "}"));
		}
	}

	@Test
	public void systemAdminGivesAndTakesAdminRoles() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		Http site = AdminSupport.siteAdmin();
		// Only the system admin gives roles, so the site admin gets 403.
		assertEquals(403, site.post(url("/system/adminrole"), "{\"userId\":1313,\"roleName\":\"ROLE_DOMAIN_ADMIN\"}").status);
		ok(sys.post(url("/system/adminrole"), "{\"userId\":1313,\"roleName\":\"ROLE_DOMAIN_ADMIN\",\"admTimeout\":30}"));
		try {
			assertEquals("already one", 400, sys.post(url("/system/adminrole"), "{\"userId\":1313,\"roleName\":\"ROLE_DOMAIN_ADMIN\"}").status);
			// admincheck reports max as an admin while the role lasts.
			assertEquals("true", AdminSupport.field(ok(site.get(url("/admincheck?email=max@lab.example.net"))).body, "data"));
			ok(sys.send("PUT", url("/system/adminrole"), "{\"userId\":1313,\"roleName\":\"ROLE_DOMAIN_ADMIN\",\"pageBase\":\"/admin/company/users\"}"));
			assertEquals(200, adminSignIn("max", "admin-pass-1", 1310));
		} finally {
			ok(sys.send("DELETE", url("/system/adminrole"), "{\"ids\":[1313]}"));
		}
		assertEquals("false", AdminSupport.field(ok(site.get(url("/admincheck?email=max@lab.example.net"))).body, "data"));
		assertEquals(403, adminSignIn("max", "admin-pass-1", 1310));
		assertEquals("not his own", 400, sys.send("DELETE", url("/system/adminrole"), "{\"ids\":[1300]}").status);
	}

	@Test
	public void adminKeepsHisConsoleSettings() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// Starts from a timeout of 0, which the finally block restores with an empty locale; a
		// negative timeout is refused.
		assertTrue(ok(admin.get(url("/adminprofile"))).body.contains("\"admTimeout\":0"));
		ok(admin.post(url("/adminprofile"), "{\"locale\":\"ko\",\"admTimeout\":60}"));
		try {
			String profile = ok(admin.get(url("/adminprofile"))).body;
			assertTrue(profile, profile.contains("\"locale\":\"ko\"") && profile.contains("\"admTimeout\":60"));
			assertEquals(400, admin.post(url("/adminprofile"), "{\"admTimeout\":-1}").status);
		} finally {
			ok(admin.post(url("/adminprofile"), "{\"locale\":\"\",\"admTimeout\":0}"));
		}
	}

	@Test
	public void appManagersAreNamedAndRemoved() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// Alice (2) gets two app types and Bob (3) one, in a single save.
		ok(admin.post(url("/auth/saves"), "[{\"userId\":2,\"appAuthType\":\"BOARD\"},{\"userId\":2,\"appAuthType\":\"SURVEY\"},"
				+ "{\"userId\":3,\"appAuthType\":\"BOARD\"}]"));
		String board = ok(admin.get(url("/auth/all/BOARD?keyword=kim"))).body;
		// Among the BOARD managers, keyword kim matches Alice Kim alone.
		assertTrue(board, board.contains("\"name\":\"Alice Kim\"") && !board.contains("Bob Lee") && board.contains("\"total\":1"));
		String all = ok(admin.get(url("/auth/all"))).body;
		// The all list gathers each user's types into one entry.
		assertTrue(all, all.contains("\"userId\":2,\"name\":\"Alice Kim\"") && all.contains("\"appAuthTypes\":[\"BOARD\",\"SURVEY\"]"));
		ok(admin.post(url("/auth/remove"), "{\"userId\":3,\"appAuthType\":\"BOARD\"}"));
		// Removing Bob's one type and all of Alice's leaves no managers. User 1312 belongs to
		// another site, so saving him gives 404.
		ok(admin.post(url("/auth/remove/all/2"), null));
		assertTrue(ok(admin.get(url("/auth/all"))).body.contains("\"data\":[]"));
		assertEquals("another site's user", 404, admin.post(url("/auth/save"), "{\"userId\":1312,\"appAuthType\":\"BOARD\"}").status);
	}
}
