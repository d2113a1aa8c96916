/*
 * Checks the user-side user API over HTTP on the fixture users. It covers reading and updating
 * one's own profile under the site's item and edit settings, password checks and changes under the
 * password policy, colleagues looked up by id, employee number, email id and search, sorted user
 * lists, sender addresses, revision-date sync, favourites, the company, and the mini GNB callback.
 * signIn fails the test unless login answers 200 and returns an Http that carries the session; put
 * sends PUT bodies through Http.send. Site settings changed with GoServer.execute are deleted in
 * finally, so other tests see the fixture values.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * A signed-in user's own profile and password, colleagues looked up and listed, favourites and
 * the company, through the user-side API.
 */
public class UserApiTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * Signs in on the user side for company 1 and fails with the reply body unless the status is
	 * 200.
	 */
	static Http signIn(String user, String password) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), login(user, password));
		assertEquals(login.body, 200, login.status);
		return http;
	}

	private static String login(String user, String password) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}";
	}

	/**
	 * Returns the reply without checking its status, so callers can assert error codes.
	 */
	private static Reply put(Http http, String path, String json) throws Exception {
		return http.send("PUT", GoServer.userUrl(path), json);
	}

	@Test
	public void ownProfileIsUpdatedAndReadBack() throws Exception {
		Http dan = signIn("dan", "dan-pass-1");
		Reply before = dan.get(GoServer.userUrl("/api/user/profile/200"));
		assertEquals(200, before.status);
		assertTrue(before.body, before.body.contains("\"mobileNo\":\"010-2000-0200\""));
		// The profile carries no password value beginning with $.
		assertFalse(before.body, before.body.contains("\"password\":\"$"));

		// The body includes a name, which the user may not change, and an empty job. The read-back
		// shows the name kept and the empty job stored as null.
		Reply update = put(dan, "/api/user/profile/200", "{\"name\":\"Ignored\",\"mobileNo\":\"010-2222-0200\",\"location\":\"3rd floor\",\"birthday\":\"1990-06-01\",\"job\":\"\"}");
		assertEquals(update.body, 200, update.status);

		Reply after = dan.get(GoServer.userUrl("/api/user/profile/200"));
		assertTrue(after.body, after.body.contains("\"mobileNo\":\"010-2222-0200\""));
		assertTrue(after.body, after.body.contains("\"location\":\"3rd floor\""));
		assertTrue(after.body, after.body.contains("\"birthday\":\"1990-06-01\""));
		assertTrue(after.body, after.body.contains("\"job\":null"));
		assertTrue("the name is kept by the admin", after.body.contains("\"name\":\"Dan Park\""));
	}

	@Test
	public void profileUpdateIsLimitedToOwnProfileAndTheItemsTheSiteLetsChange() throws Exception {
		Http dan = signIn("dan", "dan-pass-1");
		// Dan is user 200, so updating user 3's profile is refused with 400 and an unauthorized
		// error rather than a 403.
		Reply other = put(dan, "/api/user/profile/3", "{\"mobileNo\":\"000\"}");
		assertEquals(400, other.status);
		assertTrue(other.body.contains("unauthorized"));

		// Marks directTel as shown but not editable for company 1. The config lists it that way, a
		// new value is refused, and the stored empty value may still be sent back.
		GoServer.execute("MERGE INTO go_profile_item_configs (id, company_id, item_name, displayed, editable, createdAt) KEY (id)"
				+ " VALUES (200, 1, 'directTel', TRUE, FALSE, CURRENT_TIMESTAMP)");
		try {
			assertTrue(dan.get(GoServer.userUrl("/api/profile/config")).body.contains("{\"name\":\"directTel\",\"displayed\":true,\"editable\":false}"));
			assertEquals(400, put(dan, "/api/user/profile/200", "{\"directTel\":\"02-123\"}").status);
			assertEquals("an unchanged item may be sent back", 200, put(dan, "/api/user/profile/200", "{\"directTel\":\"\"}").status);
		} finally {
			GoServer.execute("DELETE FROM go_profile_item_configs WHERE id = 200");
		}
		// An impossible date, month 13 and day 45, is refused.
		assertEquals(400, put(dan, "/api/user/profile/200", "{\"birthday\":\"1990-13-45\"}").status);
		// The company setting profile_edit set to off closes profile editing, so even location is
		// refused; the row is deleted in finally.
		GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id)"
				+ " VALUES (200, 1, 'ETC', 'profile_edit', 'off')");
		try {
			assertEquals("the site lets nobody edit profiles", 400, put(dan, "/api/user/profile/200", "{\"location\":\"roof\"}").status);
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 200");
		}
		// An unknown user gives 404, and user 201 of another company gives 403.
		assertEquals(404, dan.get(GoServer.userUrl("/api/user/profile/9999")).status);
		assertEquals("another company's user", 403, dan.get(GoServer.userUrl("/api/user/profile/201")).status);
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
		// a user of its own (fay's password), since other tests sign fay in with hers
		GoServer.execute("INSERT INTO go_users (id, company_id, login_id, email, name, password, status, passwordInitRequired, "
				+ "passwordChangeForced, loginFailCount) SELECT 290, 1, 'gus', 'gus@example.com', 'Gus', password, 'ONLINE', "
				+ "FALSE, FALSE, 0 FROM go_users WHERE login_id = 'fay'");
		Http gus = signIn("gus", "fay-pass-1");
		// A right current password checks out with 200; a wrong one gets 400, as the next test
		// shows.
		assertEquals(200, gus.get(GoServer.userUrl("/api/user/passwordcheck?password=fay-pass-1")).status);
		Reply change = put(gus, "/api/user/password", "{\"currentPassword\":\"fay-pass-1\",\"newPassword\":\"blue-sky-22\",\"newPasswordConfirm\":\"blue-sky-22\"}");
		assertEquals(change.body, 200, change.status);

		// The new password signs in, while a fresh client using the old one is refused.
		signIn("gus", "blue-sky-22");
		assertEquals(401, new Http().post(GoServer.userUrl("/api/login"), login("gus", "fay-pass-1")).status);
	}

	@Test
	public void passwordChangeFollowsThePolicy() throws Exception {
		Http dan = signIn("dan", "dan-pass-1");
		// Each refusal is a 400 whose body names the broken rule: wrong current password, too
		// short, containing the user's own info (dan in my-dan-pass), or a confirmation that
		// differs.
		Reply check = dan.get(GoServer.userUrl("/api/user/passwordcheck?password=wrong"));
		assertEquals(400, check.status);
		assertTrue(check.body.contains("password.not.match"));
		assertRefused(dan, "{\"currentPassword\":\"wrong\",\"newPassword\":\"blue-sky-99\",\"newPasswordConfirm\":\"blue-sky-99\"}", "password.not.match");
		assertRefused(dan, "{\"currentPassword\":\"dan-pass-1\",\"newPassword\":\"short\",\"newPasswordConfirm\":\"short\"}", "password.too.short");
		assertRefused(dan, "{\"currentPassword\":\"dan-pass-1\",\"newPassword\":\"my-dan-pass\",\"newPasswordConfirm\":\"my-dan-pass\"}", "password.include.user.info");
		assertRefused(dan, "{\"currentPassword\":\"dan-pass-1\",\"newPassword\":\"pass-word-1\",\"newPasswordConfirm\":\"pass-word-2\"}", "password.confirm.not.match");
		// After all the refusals the fixture password still works, so other tests can sign dan in.
		signIn("dan", "dan-pass-1");
	}

	/**
	 * PUTs a password change and asserts 400 with the named error in the body.
	 */
	private static void assertRefused(Http http, String json, String name) throws Exception {
		Reply reply = put(http, "/api/user/password", json);
		assertEquals(reply.body, 400, reply.status);
		assertTrue(reply.body, reply.body.contains("\"name\":\"" + name + "\""));
	}

	@Test
	public void colleagueIsFoundByIdAndBySearch() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		Reply bob = alice.get(GoServer.userUrl("/api/user/3"));
		assertEquals(bob.body, 200, bob.status);
		assertTrue(bob.body, bob.body.contains("\"name\":\"Bob Lee\""));
		Reply colleague = signIn("bob", "bob-pass-1").get(GoServer.userUrl("/api/user/2"));
		// Bob's view of Alice (2) carries her department, grade and duties.
		assertTrue(colleague.body, colleague.body.contains("\"name\":\"Engineering\"") && colleague.body.contains("\"grade\":\"Senior\"")
				&& colleague.body.contains("\"duties\":[\"Team Lead\"]"));

		// Search also matches department names and ignores case, so DESIGN finds Bob alone.
		Reply found = alice.get(GoServer.userUrl("/api/user/search?keyword=DESIGN"));
		assertTrue(found.body, found.body.contains("\"name\":\"Bob Lee\"") && found.body.contains("\"total\":1"));
		Reply nobody = alice.get(GoServer.userUrl("/api/user/search?keyword=nobody-here"));
		assertEquals(200, nobody.status);
		// An empty result is still 200, with an empty data list and a total of 0.
		assertTrue(nobody.body, nobody.body.contains("\"data\":[]") && nobody.body.contains("\"total\":0"));
		assertFalse("another company's users stay hidden", alice.get(GoServer.userUrl("/api/user/search?keyword=erin")).body.contains("Erin"));

		assertEquals(403, alice.get(GoServer.userUrl("/api/user/201")).status);
		assertEquals(404, alice.get(GoServer.userUrl("/api/user/9999")).status);
		// Bob is also found by employee number E003 and by the email id bob.
		assertTrue(alice.get(GoServer.userUrl("/api/user/profile/by/empno/E003")).body.contains("Bob Lee"));
		assertTrue(alice.get(GoServer.userUrl("/api/user/profile/by/emailid/bob")).body.contains("Bob Lee"));
	}

	@Test
	public void sortListsFollowPositionsDepartmentsAndCodes() throws Exception {
		Http bob = signIn("bob", "bob-pass-1");
		// A page size of 50 covers every user, and Alice, Bob and Dan must come in that order;
		// Erin of another company is left out.
		String all = bob.get(GoServer.userUrl("/api/user/sort/list?offset=50")).body;
		int alice = all.indexOf("Alice Kim");
		assertTrue(all, alice >= 0 && alice < all.indexOf("Bob Lee") && all.indexOf("Bob Lee") < all.indexOf("Dan Park"));
		assertFalse(all, all.contains("Erin"));
		// The reply echoes the page and offset that were asked for.
		assertTrue(bob.get(GoServer.userUrl("/api/user/sort/list?page=1&offset=2")).body.contains("\"page\":1,\"offset\":2"));

		// With scope=subdept the root 500 covers the two users below it, each with department and
		// duty. With scope=dept only direct members count, and the root has none.
		String dept = bob.get(GoServer.userUrl("/api/user/sort/list?nodeId=500&nodeType=department&scope=subdept")).body;
		assertTrue(dept, dept.contains("\"total\":2") && dept.contains("\"deptName\":\"Engineering\",\"duty\":\"Team Lead\""));
		assertTrue(bob.get(GoServer.userUrl("/api/user/sort/list?nodeId=500&nodeType=department&scope=dept")).body.contains("\"total\":0"));
		// Filtering by code 525 keeps Alice and drops Bob.
		String coded = bob.get(GoServer.userUrl("/api/organization/sort/list/domaincode?domainCodeIds[]=525")).body;
		assertTrue(coded, coded.contains("Alice Kim") && !coded.contains("Bob Lee"));

		// Another company's id is a bad request, and so is node 505 for Bob.
		assertEquals(400, bob.get(GoServer.userUrl("/api/user/sort/list?companyIds[]=200")).status);
		assertEquals(400, bob.get(GoServer.userUrl("/api/user/sort/list?nodeId=505&nodeType=department")).status);
	}

	@Test
	public void ownDepartmentAndSenderAddressesAreRead() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		assertTrue(alice.get(GoServer.userUrl("/api/user/representative/dept")).body.contains("\"name\":\"Engineering\""));
		String emails = alice.get(GoServer.userUrl("/api/user/available/emails")).body;
		// Besides her own address, Alice may send as her department Engineering, which has an
		// address of its own.
		assertTrue(emails, emails.contains("alice@example.com") && emails.contains("\"type\":\"department\",\"id\":501,\"name\":\"Engineering\",\"email\":\"eng@example.com\""));
	}

	@Test
	public void usersChangedAfterARevisionAreSyncedForAccessibleCompaniesOnly() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		// A revision date after every change gives no users, but still a date.
		String none = alice.get(GoServer.userUrl("/api/users/changed?rdate=2099-01-01T00:00:00.000Z")).body;
		assertTrue(none, none.contains("\"data\":[]") && none.contains("\"date\":"));
		// Users since an early date include Alice with her department ids, and none from the other
		// company.
		String all = alice.get(GoServer.userUrl("/api/users/accessible?rdate=2000-01-01T00:00:00.000Z&size=100")).body;
		assertTrue(all, all.contains("\"name\":\"Alice Kim\"") && all.contains("\"deptIds\":[501]") && !all.contains("Erin"));
		// Asking for another company's changes answers 500 rather than 403.
		assertEquals(500, alice.get(GoServer.userUrl("/api/users/changed?companyId=200")).status);
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		Http dan = signIn("dan", "dan-pass-1");
		// Dan (200) sends Bob twice and himself. The reply lists Bob but not Dan.
		Reply added = dan.post(GoServer.userUrl("/api/user/favorite"), "{\"ids\":[3,3,200]}");
		assertEquals(added.body, 200, added.status);
		assertTrue(added.body, added.body.contains("\"name\":\"Bob Lee\""));
		assertFalse("not himself", added.body.contains("Dan Park"));
		assertTrue(dan.get(GoServer.userUrl("/api/user/favorite")).body.contains("\"id\":3"));

		// DELETE carries its ids in a JSON body, as POST does.
		assertEquals(200, dan.send("DELETE", GoServer.userUrl("/api/user/favorite"), "{\"ids\":[3]}").status);
		assertFalse(dan.get(GoServer.userUrl("/api/user/favorite")).body.contains("Bob Lee"));

		// An unknown id gives 404, and a user of another company gives 403.
		assertEquals(404, dan.post(GoServer.userUrl("/api/user/favorite"), "{\"ids\":[9999]}").status);
		assertEquals(403, dan.post(GoServer.userUrl("/api/user/favorite"), "{\"ids\":[201]}").status);
	}

	@Test
	public void companyIsRead() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		Reply company = alice.get(GoServer.userUrl("/api/company"));
		assertEquals(company.body, 200, company.status);
		assertTrue(company.body, company.body.contains("\"name\":\"Example Co\"") && company.body.contains("\"domainName\":\"example.com\""));
		// Without a session the company read is refused with 401.
		assertEquals(401, new Http().get(GoServer.userUrl("/api/company")).status);
	}

	@Test
	public void miniGnbDataIsWrappedInANamedCallbackOnly() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		assertTrue(alice.get(GoServer.userUrl("/api/minignb/data?callback=gnb.show")).body.startsWith("/**/gnb.show({\"email\":\"alice@example.com\""));
		assertEquals(400, alice.get(GoServer.userUrl("/api/minignb/data?callback=alert(1);gnb")).status);
	}
}
