/*
 * Drives the admin API of a running server over HTTP, signing in through AdminOrgTest's helpers as
 * a site admin or the system admin, and checks JSON answers by substring. Company settings are
 * saved on the admin side and read back on the user side by a signed-in user of company 1310. Web
 * access, SSO, site and company group calls follow the same pattern of saving and then reading
 * back. The one setting row written straight into the database is removed in a finally block, so
 * later tests still see the database as before.
 */
package com.evladex.go.core.admin;

import static com.evladex.go.core.admin.AdminOrgTest.adminSignIn;
import static com.evladex.go.core.admin.AdminOrgTest.audits;
import static com.evladex.go.core.admin.AdminOrgTest.id;
import static com.evladex.go.core.admin.AdminOrgTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;

/**
 * Company settings, the web access and SSO settings, sites and company groups as the admin console
 * keeps them, on the fixture's Lab Co (site admin labadmin, user lena) and its system admin.
 */
public class AdminSiteTest {

	/**
	 * Runs before any test, since every test calls the admin and user URLs that GoServer hands
	 * out.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * Prefixes the admin API root, so url("/passwordconfig") becomes the admin URL of
	 * /ad/api/passwordconfig.
	 */
	private static String url(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	@Test
	public void companySettingIsReadBackOnTheUserSide() throws Exception {
		Http admin = adminSignIn("labadmin");
		// The answer echoes the saved policy but must leave out the reset password; that value
		// comes back only through /resetpassword below, under the key str.
		String saved = ok(admin.send("PUT", url("/passwordconfig"),
				"{\"minLength\":10,\"maxLength\":32,\"expireDays\":90,\"lengthValidation\":true,\"includeValidation\":true,\"resetPassword\":\"Reset-pass-10\"}")).body;
		assertTrue(saved, saved.contains("\"minLength\":10") && !saved.contains("Reset-pass-10"));
		ok(admin.send("PUT", url("/etcconfig"), "{\"birthdayDisplay\":false,\"profileEdit\":true,\"languageChange\":true}"));

		// A fresh client with its own session signs in on the user side in company 1310, the
		// company labadmin runs, so the settings saved above apply to it.
		Http lena = new Http();
		ok(lena.post(GoServer.userUrl("/api/login"), "{\"username\":\"lena\",\"password\":\"admin-pass-1\",\"companyId\":1310}"));
		String policy = ok(lena.get(GoServer.userUrl("/api/passwordconfig"))).body;
		assertTrue(policy, policy.contains("\"minLength\":10") && policy.contains("\"expireDays\":90") && !policy.contains("Reset-pass"));
		assertTrue(ok(lena.get(GoServer.userUrl("/api/etcconfig"))).body.contains("\"birthdayDisplay\":false"));
		// Hiding mobileNo in the profile settings shows on the user side as mobileNo false in
		// siteconfig.
		ok(admin.send("PUT", url("/profile/config"), "{\"items\":[{\"name\":\"mobileNo\",\"displayed\":false,\"editable\":false}]}"));
		assertTrue(ok(lena.get(GoServer.userUrl("/api/siteconfig"))).body.contains("\"mobileNo\":false"));
		// An item name outside the known profile fields is refused with 400.
		assertEquals(400, admin.send("PUT", url("/profile/config"), "{\"items\":[{\"name\":\"salary\"}]}").status);
		assertTrue(ok(admin.get(url("/resetpassword"))).body.contains("\"str\":\"Reset-pass-10\""));
		// Expects exactly two SAVE_CONFIG audit entries for company 1310 at this point.
		assertEquals(2, audits(1310, "SAVE_CONFIG"));

		// A minimum length of 2 is refused, a reset password of five characters is refused while
		// the minimum is 10, and an attachment limit of 0 is refused.
		assertEquals(400, admin.send("PUT", url("/passwordconfig"), "{\"minLength\":2,\"maxLength\":32}").status);
		assertEquals(400, admin.send("PUT", url("/passwordconfig"), "{\"minLength\":10,\"maxLength\":32,\"resetPassword\":\"short\"}").status);
		assertEquals(400, admin.send("PUT", url("/boardconfig"), "{\"attachMaxSize\":0}").status);
	}

	@Test
	public void webAccessAndSsoSettingsAreSavedAndRead() throws Exception {
		Http admin = adminSignIn("labadmin");
		ok(admin.post(url("/access/site/config"), "{\"use\":true,\"allowedIps\":[\"10.0.0.*\",\" 127.0.0.1 \",\"\"]}"));
		String config = ok(admin.get(url("/access/site/config"))).body;
		assertTrue(config, config.contains("\"use\":true") && config.contains("\"allowedIps\":[\"10.0.0.*\",\"127.0.0.1\"]"));
		assertTrue(ok(admin.get(url("/access/site/config/on"))).body.contains("\"data\":false"));
		ok(admin.send("PUT", url("/access/site/config"), "{\"use\":false,\"allowedIps\":[\"10.0.0.2\"]}"));
		assertTrue(ok(admin.get(url("/access/site/config"))).body.contains("\"allowedIps\":[\"10.0.0.2\"]"));
		// An entry that is not an address or wildcard pattern is refused, and so is an empty list
		// while use is true.
		assertEquals(400, admin.post(url("/access/site/config"), "{\"use\":true,\"allowedIps\":[\"10.0.0.1; rm\"]}").status);
		assertEquals(400, admin.post(url("/access/site/config"), "{\"use\":true,\"allowedIps\":[]}").status);
		// Export takes the list as a comma-separated query value and answers one address per line,
		// separated by CR LF; the request has no body.
		assertTrue(ok(admin.post(url("/access/site/config/export?allowedIps=10.0.0.*,127.0.0.1"), null)).body.contains("10.0.0.*\r\n127.0.0.1"));

		// A five-character AES key is refused with status 500, while the 16-character key on the
		// next call is accepted.
		assertEquals(500, admin.send("PUT", url("/sso/config"), "{\"use\":true,\"cookieName\":\"gosso\",\"cryptoAlgorithm\":\"aes\",\"cryptoKey\":\"short\"}").status);
		ok(admin.send("PUT", url("/sso/config"), "{\"use\":true,\"cookieName\":\"gosso\",\"cryptoAlgorithm\":\"aes\",\"cryptoKey\":\"0123456789abcdef\"}"));
		// The algorithm name is stored in upper case, so aes reads back as AES.
		assertTrue(ok(admin.get(url("/sso/config"))).body.contains("\"cryptoAlgorithm\":\"AES\""));
		// The test endpoint encrypts plainText with the given algorithm and key, then decodes it
		// again; decodingValue must equal the input.
		String trip = ok(admin.get(url("/sso/test/encrypt?cryptoAlgorithm=aes&cryptoKey=0123456789abcdef&plainText=lena"))).body;
		assertTrue(trip, trip.contains("\"decodingValue\":\"lena\""));
	}

	@Test
	public void sitesAreCreatedChangedAndDeletedByTheSystemAdmin() throws Exception {
		Http system = adminSignIn("sysadmin");
		assertTrue(ok(system.get(url("/system/companies?keyword=example"))).body.contains("\"name\":\"Example Co\""));
		long site = id(ok(system.post(url("/company"), "{\"name\":\"New Co\",\"domainName\":\"new.example.org\",\"siteUrl\":\"new.localhost\",\"mailQuota\":100}")));
		// The base update renames the site but keeps its siteUrl and mailQuota; the siteUrl in the
		// body is not applied.
		String changed = ok(system.send("PUT", url("/company/base/" + site), "{\"name\":\"Newer Co\",\"siteUrl\":\"ignored.localhost\"}")).body;
		assertTrue(changed, changed.contains("\"name\":\"Newer Co\"") && changed.contains("\"siteUrl\":\"new.localhost\"") && changed.contains("\"mailQuota\":100"));
		// siteUrl must be unique: a second site with the kept siteUrl is refused even with a new
		// name and domain.
		assertEquals(400, system.post(url("/company"), "{\"name\":\"Twin\",\"domainName\":\"twin.org\",\"siteUrl\":\"new.localhost\"}").status);
		// Company 1310 cannot be deleted (400). The site made above can be deleted, and it then
		// drops out of the company list.
		assertEquals(400, system.send("DELETE", url("/company/1310"), "{}").status);
		ok(system.send("DELETE", url("/company/" + site), "{}"));
		assertFalse(ok(system.get(url("/system/companies"))).body.contains("Newer Co"));

		// With site_control_option on, creating a site is refused. The finally block removes the
		// row so that later tests can still create sites.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('site_control_option', 'on')");
		try {
			assertEquals(400, system.post(url("/company"), "{\"name\":\"Late Co\",\"domainName\":\"late.org\",\"siteUrl\":\"late.localhost\"}").status);
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'site_control_option'");
		}

		Http admin = adminSignIn("labadmin");
		// A site admin gets 403 on system paths, reads only its own company's license, and gets
		// 404 when it tries to rename company 1.
		assertEquals(403, admin.get(url("/system/companies")).status);
		assertTrue(ok(admin.get(url("/company/license"))).body.contains("\"name\":\"Lab Co\""));
		assertEquals(404, admin.send("PUT", url("/company/base/1"), "{\"name\":\"Mine now\"}").status);
	}

	@Test
	public void companyGroupsAreKeptByTheSystemAdmin() throws Exception {
		Http system = adminSignIn("sysadmin");
		// Creates a group of companies 1310 and 1301. The later POST that names 1301 again is
		// refused, because a company already in a group cannot join another.
		long group = id(ok(system.post(url("/system/companygroup"), "{\"name\":\"Lab Group\",\"companyIds\":[1310,1301]}")));
		Http admin = adminSignIn("labadmin");
		// The site admin of 1310 sees the other member company and the group name through its own,
		// non-system path.
		String sameGroup = ok(admin.get(url("/companygroup/companies"))).body;
		assertTrue(sameGroup, sameGroup.contains("\"name\":\"Spare Co\"") && sameGroup.contains("\"groupName\":\"Lab Group\""));
		// Only the system admin may create groups.
		assertEquals(403, admin.post(url("/system/companygroup"), "{\"name\":\"Mine\"}").status);
		assertEquals(400, system.post(url("/system/companygroup"), "{\"name\":\"Other\",\"companyIds\":[1301]}").status);
		// After deletion the group id answers 404.
		ok(system.send("DELETE", url("/system/companygroup/" + group), null));
		assertEquals(404, system.get(url("/system/companygroup/" + group)).status);
	}
}
