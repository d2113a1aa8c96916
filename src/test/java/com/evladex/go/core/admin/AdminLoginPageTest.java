/*
 * Drives the admin console's login pages over HTTP against a server started once for the class. It
 * checks pages by a marker, such as the API path the page posts to, and checks redirects by the
 * tail of their Location header. Tests share the server's database: one removes the installed flag
 * and puts it back in a finally block, and others write settings such as the token key and the
 * hidden-page password, which stay in place afterwards. A fresh Http is an anonymous visitor,
 * while the AdminSupport helpers return sessions that are already signed in.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The admin side's pages: the login page (or the install page before the install), the pages of
 * the sign-in steps, and the redirects around them.
 */
public class AdminLoginPageTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// Every test below relies on this server and on the users and companies it holds.
		GoServer.start();
	}

	@Test
	public void loginPageAndInstallPage() throws Exception {
		Reply login = new Http().get(GoServer.adminUrl("/login"));
		assertEquals(200, login.status);
		// Passing the body as the message makes a failing check print the page that was served.
		assertTrue(login.body, login.body.contains("ad/api/login"));
		// Without a session, the console root sends the visitor to the login page.
		assertTrue(new Http().get(GoServer.adminUrl("/")).location.endsWith("/go/login"));
		// Removing the installed row makes the same login URL serve the install page instead of
		// the login form.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'installed'");
		try {
			Reply install = new Http().get(GoServer.adminUrl("/login"));
			assertEquals(200, install.status);
			assertTrue(install.body, install.body.contains("install/readLicense.do") && !install.body.contains("ad/api/login"));
		} finally {
			// Restoring the flag in finally keeps the server installed for the other tests even
			// when an assertion above fails.
			AdminSupport.setting("installed", "true");
		}
	}

	@Test
	public void signInStepPagesAndRedirects() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// A signed-in site admin is sent to the company page rather than to the login page.
		assertTrue(admin.get(GoServer.adminUrl("/")).location.endsWith("/go/admin/company"));
		assertTrue(admin.get(GoServer.adminUrl("/passwordInit")).body.contains("ad/api/notchange/password"));
		assertTrue(admin.get(GoServer.adminUrl("/hiddenPageLogin")).body.contains("ad/api/hiddenPageLogin"));
		assertTrue(admin.get(GoServer.adminUrl("/otpLogin")).body.contains("otp/admin/check"));
		// The system gate turns a site admin away, while the system admin below is let through
		// with companyId kept in the target.
		assertTrue(admin.get(GoServer.adminUrl("/system/gate?companyId=1")).location.endsWith("/go/unauthorized"));
		assertEquals(200, admin.get(GoServer.adminUrl("/unauthorized")).status);
		assertTrue(AdminSupport.systemAdmin().get(GoServer.adminUrl("/system/gate?companyId=1")).location.endsWith("/go/admin/company?companyId=1"));
		// only a same-site return address is followed
		assertTrue(admin.get(GoServer.adminUrl("/accessConfirm?returnUrl=//elsewhere.example/x")).location.endsWith("/go/"));
		// A path on the same site is followed as given.
		assertTrue(admin.get(GoServer.adminUrl("/accessConfirm?returnUrl=/go/admin/company")).location.endsWith("/go/admin/company"));
		// A query that cannot be decrypted still yields a page, marked data-success false, to an
		// anonymous visitor.
		assertTrue(new Http().get(GoServer.adminUrl("/otpLogin/reset?encryptedQuery=nothing")).body.contains("data-success=\"false\""));

		// After logout the same Http is refused by the API with 401, so the session really ended.
		assertTrue(admin.get(GoServer.adminUrl("/logout")).location.endsWith("/go/"));
		assertEquals(401, admin.get(GoServer.adminUrl("/ad/api/notice/all")).status);
	}

	@Test
	public void tokenLoginLandsOnTheReturnAddress() throws Exception {
		// The 16 bytes of this key select AES-128, and storing it as login_token_key lets the
		// server decrypt what is built below.
		String key = "0123456789abcdef";
		AdminSupport.setting("login_token_key", key);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		// The IV is the key's bytes; Arrays.copyOf would pad a shorter key with zeros or cut a
		// longer one to 16.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		// The plaintext is user, company and an expiry in epoch milliseconds one minute ahead,
		// joined by bars, so the token is still valid when it is sent.
		String token = Base64.getEncoder().encodeToString(cipher.doFinal(("admin|1|" + (System.currentTimeMillis() + 60_000)).getBytes(StandardCharsets.UTF_8)));
		Http http = new Http();
		// URL-encoding keeps the Base64 characters +, / and = intact in the query string.
		Reply login = http.get(GoServer.adminUrl("/autologin?companyId=1&returnUrl=/admin/company&token=" + java.net.URLEncoder.encode(token, "UTF-8")));
		assertTrue(login.location, login.location.endsWith("/go/admin/company"));
		// The same Http now carries the session opened by the token login, so an API call succeeds
		// without a password.
		assertEquals(200, http.get(GoServer.adminUrl("/ad/api/notice/all")).status);
	}

	@Test
	public void setTheFirstPasswordAndPassTheHiddenPage() throws Exception {
		Http init = new Http();
		// Signing in with the first password reports that a new password must be set before
		// anything else.
		Reply login = init.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"initadmin\",\"password\":\"admin-pass-1\",\"companyId\":1}");
		assertTrue(login.body, login.body.contains("\"passwordInitRequired\":true"));
		// Mismatched confirmation is refused with 400, while the matching pair at the next call is
		// accepted.
		assertEquals(400, init.post(GoServer.adminUrl("/ad/api/passwordInit"), "{\"newPassword\":\"new-pass-1\",\"newPasswordConfirm\":\"other-pass\"}").status);
		assertEquals(200, init.post(GoServer.adminUrl("/ad/api/passwordInit"), "{\"newPassword\":\"new-pass-1\",\"newPasswordConfirm\":\"new-pass-1\"}").status);
		// A fresh session with the new password no longer asks for initialisation.
		assertTrue(new Http().post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"initadmin\",\"password\":\"new-pass-1\",\"companyId\":1}").body
				.contains("\"passwordInitRequired\":false"));

		// Stores a hashed hidden-page password; the test expects the correct password posted below
		// to match it and the wrong one not to.
		AdminSupport.setting("hidden_page_password", "$shiro1$SHA-256$500000$PoVwLlLxdYf+R3JLGQGkxw==$Uvst6NbmgkP3kmrYQxvamVF3mv4zGMASeDVAQ3RBfx8=");
		Http admin = AdminSupport.siteAdmin();
		assertEquals(401, admin.post(GoServer.adminUrl("/ad/api/hiddenPageLogin"), "{\"password\":\"wrong\"}").status);
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/hiddenPageLogin"), "{\"password\":\"hidden-pass-1\"}").status);
		// The site admin's own password is still admin-pass-1, because only initadmin's password
		// changed above.
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/notchange/password"), "{\"currentPassword\":\"admin-pass-1\"}").status);
	}
}
