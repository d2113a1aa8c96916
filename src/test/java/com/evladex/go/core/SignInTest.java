/*
 * Checks sign-in on both sides over HTTP. It covers the user side's login config and page, the 401
 * refusal of the API before sign-in, wrong passwords, the captcha and lock that follow repeated
 * failures, sign-out, the redirect of pages to the login page, and an admin side that takes only
 * admins and sends its pages to install while the site is not installed. Tests that change the
 * database through GoServer.execute undo it in a finally block, so the other tests see the fixture
 * settings.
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
 * Both sides start, sign users in and out, and keep the API and the admin pages closed to those
 * who did not sign in.
 */
public class SignInTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * Builds the login body for company 1, the company of the users signed in here.
	 */
	private static String login(String user, String password) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}";
	}

	@Test
	public void userSideAnswersItsLoginConfigAndLoginPage() throws Exception {
		Http http = new Http();
		Reply config = http.get(GoServer.userUrl("/api/login/config"));
		assertEquals(200, config.status);
		// The limit of 5 matches the lockout test, where one failure plus four more lock carol.
		assertTrue(config.body, config.body.contains("\"loginFailLimit\":5"));

		Reply page = http.get(GoServer.userUrl("/login"));
		assertEquals(200, page.status);
		assertTrue(page.body.contains("api/login"));
	}

	@Test
	public void apiIsRefusedBeforeSignInAndAnsweredAfter() throws Exception {
		Http http = new Http();
		Reply refused = http.get(GoServer.userUrl("/api/alive"));
		assertEquals(401, refused.status);
		// The refusal body names the unauthenticated error.
		assertTrue(refused.body.contains("unauthenticated"));

		Reply login = http.post(GoServer.userUrl("/api/login"), login("alice", "alice-pass-1"));
		assertEquals(login.body, 200, login.status);
		// The login reply carries the user's profile, here Alice's email.
		assertTrue(login.body.contains("\"email\":\"alice@example.com\""));

		assertEquals(200, http.get(GoServer.userUrl("/api/alive")).status);
	}

	@Test
	public void wrongPasswordGetsAnErrorAndNoSession() throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), login("bob", "wrong-pass"));
		assertEquals(401, login.status);
		assertTrue(login.body.contains("unauthenticated"));
		// A failed sign-in sets no session cookie, so the next API call is still refused.
		assertFalse(http.hasCookie("GOSESSIONID"));
		assertEquals(401, http.get(GoServer.userUrl("/api/alive")).status);
		// the failure was counted, and a right password still gets in and clears the count
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), login("bob", "bob-pass-1")).status);
	}

	@Test
	public void failedSignInsAskForTheCaptchaThenLockTheAccount() throws Exception {
		// Adds carol as user 90 with bob's stored password, so her password is bob-pass-1 and her
		// failures leave bob's count alone.
		GoServer.execute("INSERT INTO go_users (id, company_id, login_id, email, name, password, status, passwordInitRequired, "
				+ "passwordChangeForced, loginFailCount) SELECT 90, 1, 'carol', 'carol@example.com', 'Carol', password, 'ONLINE', "
				+ "FALSE, FALSE, 0 FROM go_users WHERE login_id = 'bob'");
		// Turns the captcha on. H2's MERGE with KEY (name) updates an existing row or inserts a
		// new one.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('login_captcha', 'on')");
		try {
			Http http = new Http();
			assertEquals(401, http.post(GoServer.userUrl("/api/login"), login("carol", "wrong")).status);
			// the right password without the captcha is refused once the account has failed
			assertEquals(400, http.post(GoServer.userUrl("/api/login"), login("carol", "bob-pass-1")).status);
			// With the captcha off, the four wrong passwords bring carol to five failures, the
			// configured limit. After that even the right password gets 423 Locked.
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'login_captcha'");
			for (int i = 0; i < 4; i++) {
				http.post(GoServer.userUrl("/api/login"), login("carol", "wrong"));
			}
			assertEquals(423, http.post(GoServer.userUrl("/api/login"), login("carol", "bob-pass-1")).status);
		} finally {
			// Deleted again in case an assertion failed before the delete above.
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'login_captcha'");
		}
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), login("alice", "alice-pass-1")).status);
		// Logout ends the server session, so the same client is refused afterwards.
		assertEquals(200, http.post(GoServer.userUrl("/api/logout"), "{}").status);
		assertEquals(401, http.get(GoServer.userUrl("/api/alive")).status);
	}

	@Test
	public void signedOutPageRequestGoesToTheLoginPage() throws Exception {
		Reply home = new Http().get(GoServer.userUrl("/app/home"));
		assertEquals(302, home.status);
		// A page, unlike the API, redirects to the login page under /go and carries a returnUrl
		// parameter.
		assertTrue(home.location, home.location.contains("/go/login?returnUrl="));
	}

	@Test
	public void adminSideSignsInOnlyAdmins() throws Exception {
		Http admin = new Http();
		assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/login/config")).status);
		Reply login = admin.post(GoServer.adminUrl("/ad/api/login"), login("admin", "admin-pass-1"));
		assertEquals(login.body, 200, login.status);
		// The admin login reply marks the user as site admin.
		assertTrue(login.body.contains("\"siteAdmin\":true"));

		Reply user = new Http().post(GoServer.adminUrl("/ad/api/login"), login("alice", "alice-pass-1"));
		// Alice signs in on the user side, but the admin side refuses her with 403.
		assertEquals(403, user.status);
	}

	@Test
	public void adminPagesGoToTheInstallPageWhileTheSiteIsNotInstalled() throws Exception {
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), login("admin", "admin-pass-1")).status);
		// Without the installed flag, admin pages redirect to the install license page. The
		// finally block puts the flag back as 'true' for the other tests.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'installed'");
		try {
			Reply page = admin.get(GoServer.adminUrl("/admin/company"));
			assertEquals(302, page.status);
			assertTrue(page.location, page.location.endsWith("/install/readLicense.do"));
		} finally {
			GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('installed', 'true')");
		}
	}
}
