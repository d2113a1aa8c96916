/*
 * Checks the pages a browser sees around sign-in: the app shell, the messages bundle, the login,
 * password, certificate and OTP pages, the error and iOS install pages, and sign-in through a gate
 * token or a single sign-on value. Each test uses fresh Http clients, so sessions don't carry over
 * between tests. Rows added to the settings tables are removed in finally blocks, so later tests
 * see the defaults.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The user front pages: the app shell and the pages between sign-in and the app.
 */
public class FrontPageTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// Starts the shared server once for the class; these tests need no stubs.
		GoServer.start();
	}

	@Test
	public void signedInUserGetsTheAppShellUnderEveryAppPath() throws Exception {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}").status);
		Reply home = http.get(GoServer.userUrl("/app/home"));
		assertEquals(200, home.status);
		// The shell shows the company name for company 1.
		assertTrue(home.body, home.body.contains("Example Co"));
		assertEquals(200, http.get(GoServer.userUrl("/app/mail/inbox")).status);
		Reply root = http.get(GoServer.userUrl("/"));
		// The root redirects instead of serving the shell.
		assertEquals(302, root.status);
	}

	@Test
	public void theMessagesBundleIsWrittenAtStartAndServedAsJson() throws Exception {
		Reply messages = new Http().get(GoServer.userUrl("/resources/i18n/messages.json"));
		assertEquals(200, messages.status);
		assertTrue(messages.body, messages.body.contains("\"admin.activity.action.download\":\"Download\""));
	}

	@Test
	public void signInPagesShowTheirViews() throws Exception {
		Reply login = new Http().get(GoServer.userUrl("/login"));
		assertEquals(200, login.status);
		assertTrue(login.body, login.body.contains("id=\"loginForm\""));

		Http http = new Http();
		// The password, certificate and OTP pages below are fetched in bob's signed-in session.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"bob\",\"password\":\"bob-pass-1\",\"companyId\":1}").status);
		Reply passwordInit = http.get(GoServer.userUrl("/passwordInit"));
		assertEquals(200, passwordInit.status);
		assertTrue(passwordInit.body, passwordInit.body.contains("id=\"passwordForm\""));
		Reply certRegist = http.get(GoServer.userUrl("/certRegist"));
		assertEquals(200, certRegist.status);
		assertTrue(certRegist.body, certRegist.body.contains("id=\"certForm\""));
		// The fixed id 2120 lets the finally delete exactly this row; with OTP on for company 1
		// the OTP page shows its form posting to api/otpLogin.
		GoServer.execute("INSERT INTO go_company_configs (id, companyId, configType, configName, configValue) VALUES (2120, 1, 'SECURITY', 'otp_use', 'on')");
		try {
			Reply otpLogin = http.get(GoServer.userUrl("/otpLogin"));
			assertEquals(200, otpLogin.status);
			assertTrue(otpLogin.body, otpLogin.body.contains("id=\"otpForm\"") && otpLogin.body.contains("api/otpLogin"));
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 2120");
		}
	}

	@Test
	public void errorAndIosInstallPagesShowTheirViews() throws Exception {
		Reply notFound = new Http().get(GoServer.userUrl("/error/404"));
		assertEquals(200, notFound.status);
		assertTrue(notFound.body, notFound.body.contains("Page not found"));
		Reply ios = new Http().get(GoServer.userUrl("/iosapp/link"));
		assertEquals(200, ios.status);
		assertTrue(ios.body, ios.body.contains("itms-services://?action=download-manifest"));
		Reply plist = new Http().get(GoServer.userUrl("/iosapp/GO.plist"));
		assertEquals(200, plist.status);
		assertTrue(plist.body, plist.body.startsWith("<?xml") && plist.body.contains("/go/resources/app/DaouOffice.ipa"));
	}

	@Test
	public void gateAndSingleSignOnSignInAndRedirect() throws Exception {
		// The same key is stored as the login token key and as the SSO crypto key, so values that
		// SecureUtil encrypts here decrypt on the server.
		String key = "files-test-key-1";
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('login_token_key', '" + key + "')");
		GoServer.execute("INSERT INTO go_company_configs (id, companyId, configType, configName, configValue) VALUES "
				+ "(2121, 1, 'SECURITY', 'sso_use', 'on'), (2122, 1, 'SECURITY', 'sso_cookie_name', 'PARTNER_SSO'), "
				+ "(2123, 1, 'SECURITY', 'sso_crypto_algorithm', 'AES'), (2124, 1, 'SECURITY', 'sso_crypto_key', '" + key + "')");
		try {
			// The gate token is user|company|expiry in epoch milliseconds, one minute ahead,
			// AES-encrypted and then URL-encoded.
			String token = URLEncoder.encode(SecureUtil.encrypt("AES", key, "bob|1|" + (System.currentTimeMillis() + 60_000)), "UTF-8");
			Http app = new Http();
			Reply gate = app.get(GoServer.userUrl("/gate?url=/go/app/home&companyId=1&token=" + token));
			// A valid token signs the client in and redirects to the in-site url; /api/alive then
			// answers 200 in that session.
			assertTrue(gate.location, gate.location.endsWith("/go/app/home"));
			assertEquals(200, app.get(GoServer.userUrl("/api/alive")).status);
			// a url of another site is not followed
			assertTrue(new Http().get(GoServer.userUrl("/gate?url=http://example.org/&companyId=1&token=" + token)).location.endsWith("/go/"));

			Http partner = new Http();
			// The SSO value holds only the user name.
			String gosso = URLEncoder.encode(SecureUtil.encrypt("AES", key, "bob"), "UTF-8");
			Reply sso = partner.get(GoServer.userUrl("/common/sso?companyId=1&gosso=" + gosso));
			assertTrue(sso.location, sso.location.endsWith("/go/app/home"));
			assertEquals(200, partner.get(GoServer.userUrl("/api/alive")).status);
			// A value encrypted with another key redirects to the login page instead.
			Reply refused = new Http().get(GoServer.userUrl("/common/sso?companyId=1&gosso=" + URLEncoder.encode(SecureUtil.encrypt("AES", "another-key-0001", "bob"), "UTF-8")));
			assertTrue(refused.location, refused.location.endsWith("/go/login"));
		} finally {
			// The range delete removes all four SSO rows added above.
			GoServer.execute("DELETE FROM go_company_configs WHERE id BETWEEN 2121 AND 2124");
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'login_token_key'");
		}
	}
}
