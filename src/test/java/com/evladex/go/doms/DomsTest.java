/*
 * Drives the DOMS admin API against a running server through one admin-side session that start
 * opens once for the class and send reuses. Each test sends JSON, then checks the HTTP status and
 * the rows left in the database through direct SQL. Tests that change company 2500 or the system
 * configuration put those rows back in finally blocks, so later tests and runs see the seeded
 * values. JUnit runs the @BeforeClass method start before any test, which the shared session field
 * depends on.
 */
package com.evladex.go.doms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * DOMS, signed in as a system admin on the admin side, creates a site, sets its channels and
 * the number of users it is licensed for, and reads the system.
 */
public class DomsTest {

	/**
	 * Seeded uuid of company 2500. Replies are matched against it, and the uuid-changing test
	 * writes it back when it ends.
	 */
	private static final String DOMS_CO = "6f1c2a4e-0000-4000-8000-000000002500";
	/**
	 * Set once in start and read by send for every request.
	 */
	private static Http system;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared server once for the class before any session is opened.
		GoServer.start();
		system = PartnerSupport.adminSignIn("sysadmin", 1310);
	}

	/**
	 * Puts every path under /ad/api/doms on the admin host, so "/company" reaches
	 * /ad/api/doms/company. json is null for the bodiless GETs.
	 */
	private static Reply send(String method, String path, String json) throws Exception {
		return system.send(method, GoServer.adminUrl("/ad/api/doms" + path), json);
	}

	@Test
	public void createsSiteWithLicenceAndChannels() throws Exception {
		// Creates a site licensed for 10 users and two channels. The caller picks the uuid.
		Reply created = send("POST", "/company", "{\"uuid\":\"doms-new-2520\",\"name\":\"New Co\",\"domainName\":\"new.example.org\","
				+ "\"siteUrl\":\"new.localhost\",\"userLicense\":10,\"licenseCodes\":[\"drive\",\"poll\"]}");
		// The reply body is the assertion message, so a failing status shows the server's error
		// text.
		assertEquals(created.body, 200, created.status);
		assertTrue(created.body, created.body.contains("\"uuid\":\"doms-new-2520\""));
		// The expected values show the query's answer format: a row's columns are joined by a
		// space and rows by a comma. "New Co ROOT" means the new company got a department with
		// code ROOT.
		assertEquals("New Co ROOT", PartnerSupport.query("SELECT c.name, d.code FROM go_companies c JOIN go_departments d ON d.company_id = c.id WHERE c.uuid = 'doms-new-2520'"));
		// The user licence is stored as the company's account_quota config.
		assertEquals("10", PartnerSupport.query("SELECT configValue FROM go_company_configs f JOIN go_companies c ON f.companyId = c.id WHERE c.uuid = 'doms-new-2520' AND configName = 'account_quota'"));

		// the licensed channels are the ones in use
		assertEquals(200, send("PUT", "/company/doms-new-2520", "{\"licenseCodes\":[\"poll\"]}").status);
		// After the update only poll is licensed. drive stays as a row with used FALSE rather than
		// being removed.
		assertEquals("drive FALSE,poll TRUE", PartnerSupport.query("SELECT channel_code, used FROM go_addon_channels a JOIN go_companies c ON a.company_id = c.id WHERE c.uuid = 'doms-new-2520' ORDER BY channel_code"));
		assertEquals(200, send("PUT", "/addonchannel/config/doms-new-2520", "{\"code\":\"poll\",\"name\":\"Quick Poll\",\"useMiniGnb\":true}").status);
		// Renaming the channel keeps used at TRUE and sets useMiniGnb.
		assertEquals("Quick Poll TRUE TRUE", PartnerSupport.query("SELECT a.name, used, useMiniGnb FROM go_addon_channels a JOIN go_companies c ON a.company_id = c.id WHERE c.uuid = 'doms-new-2520' AND channel_code = 'poll'"));
		// One blank code makes the whole multi-config list fail with 400.
		assertEquals(400, send("PUT", "/addonchannel/multi/config/doms-new-2520", "[{\"code\":\" \"}]").status);
		// An unknown site uuid gives 404 rather than 400.
		assertEquals(404, send("PUT", "/company/no-such-site", "{\"licenseCodes\":[]}").status);
		// a second site may not take the uuid
		assertEquals(400, send("POST", "/company", "{\"uuid\":\"doms-new-2520\",\"name\":\"Twin\",\"domainName\":\"twin.example.org\",\"siteUrl\":\"twin.localhost\"}").status);
	}

	@Test
	public void userLicenceIsKeptAndCheckedAgainstActiveUsers() throws Exception {
		// The finally block deletes the quota row again, so the seed's state without an
		// account_quota row returns even if an assertion fails.
		try {
			// Counts ONLINE and SLEEP users first, so the assertion does not depend on how many
			// the seed holds.
			String active = PartnerSupport.query("SELECT COUNT(*) FROM go_users WHERE company_id = 2500 AND status IN ('ONLINE', 'SLEEP')");
			// A licence below the active count is not refused. The reply is 200 and reports the
			// count with exceeded true.
			Reply over = send("PUT", "/user-license", "{\"companyUuid\":\"" + DOMS_CO + "\",\"userLicense\":1}");
			assertEquals(over.body, 200, over.status);
			assertTrue(over.body, over.body.contains("\"activeUserCount\":" + active) && over.body.contains("\"exceeded\":true"));
			Reply enough = send("PUT", "/user-license", "{\"companyUuid\":\"" + DOMS_CO + "\",\"userLicense\":50}");
			assertTrue(enough.body, enough.body.contains("\"exceeded\":false"));
			// The later value of 50 replaced the earlier 1.
			assertEquals("50", PartnerSupport.query("SELECT configValue FROM go_company_configs WHERE companyId = 2500 AND configName = 'account_quota'"));
			// A negative licence is rejected.
			assertEquals(400, send("PUT", "/user-license", "{\"companyUuid\":\"" + DOMS_CO + "\",\"userLicense\":-1}").status);
			// a site admin is not DOMS
			Reply siteAdmin = PartnerSupport.adminSignIn("admin", 1).send("PUT", GoServer.adminUrl("/ad/api/doms/user-license"), "{\"companyUuid\":\"" + DOMS_CO + "\",\"userLicense\":0}");
			// A site admin of company 1 is forbidden on the DOMS path.
			assertEquals(403, siteAdmin.status);
			// The refused request left the stored value at 50.
			assertEquals("50", PartnerSupport.query("SELECT configValue FROM go_company_configs WHERE companyId = 2500 AND configName = 'account_quota'"));
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE companyId = 2500 AND configName = 'account_quota'");
		}
	}

	@Test
	public void readsSystemAndIssuesUuids() throws Exception {
		Reply times = send("GET", "/companies/last-access-time", null);
		// Each company appears with its id, uuid and last access time.
		assertTrue(times.body, times.body.contains("{\"companyId\":2500,\"uuid\":\"" + DOMS_CO + "\",\"lastAccessTime\":"));
		Reply fs = send("GET", "/fslist", null);
		// No listed filesystem may report "totalSpace":0 followed by a comma.
		assertTrue(fs.body, fs.body.contains("\"totalSpace\":") && !fs.body.contains("\"totalSpace\":0,"));

		// Saved so the finally block can restore it. An empty answer means there was no row.
		String systemUuid = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'");
		// Removing the row makes the first POST below the first registration.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'");
		try {
			assertEquals(200, send("POST", "/system", "{\"systemUuid\":\"sys-2530\"}").status);
			// A second registration also answers 200, but the info read next still shows the first
			// uuid, sys-2530.
			assertEquals(200, send("POST", "/system", "{\"systemUuid\":\"sys-other\"}").status);
			assertTrue(send("GET", "/system/info", null).body.contains("\"systemUuid\":\"sys-2530\""));

			// One call sets a new system uuid and changes company uuids by id. The query below
			// reads both changes in one row.
			assertEquals(200, send("PUT", "/company/uuid", "{\"systemUuid\":\"sys-2531\",\"companies\":[{\"id\":2500,\"uuid\":\"doms-2500\"}]}").status);
			assertEquals("doms-2500 sys-2531", PartnerSupport.query("SELECT c.uuid, s.config_value FROM go_companies c, go_system_configs s WHERE c.id = 2500 AND s.name = 'DO_SYSTEM_UUID'"));
			// The company is now addressed by its new uuid.
			assertEquals(200, send("PUT", "/companyinfo/doms-2500", "{\"name\":\"Doms Company\"}").status);
			// Giving company 1 the uuid held by 2500 is refused. The next check shows that company
			// 1 kept its uuid and that 2500 kept the new name.
			assertEquals(400, send("PUT", "/company/uuid", "{\"systemUuid\":\"sys-2531\",\"companies\":[{\"id\":1,\"uuid\":\"doms-2500\"}]}").status);
			assertEquals("Doms Company 6f1c2a4e-0000-4000-8000-000000000001", PartnerSupport.query("SELECT name, (SELECT uuid FROM go_companies WHERE id = 1) FROM go_companies WHERE id = 2500"));
		} finally {
			// Restores the seeded name and uuid of company 2500.
			GoServer.execute("UPDATE go_companies SET name = 'Doms Co', uuid = '" + DOMS_CO + "' WHERE id = 2500");
			// An empty saved value means no row existed, so the row is deleted. Otherwise MERGE
			// ... KEY (name) inserts or replaces the row keyed by name.
			GoServer.execute(systemUuid.isEmpty() ? "DELETE FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'"
					: "MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('DO_SYSTEM_UUID', '" + systemUuid + "')");
		}
	}
}
