/*
 * Checks the partner read endpoints under /doas and the partner calls that change one site's
 * settings and menus. It reuses AllianceTest's class setup and teardown, which grant the alliance
 * licence and allow the local addresses. Every request here goes out with no session, so access
 * depends only on those settings. Reads are checked against seeded company 1, and writes target
 * company 3500, whose company and menu config rows the teardown removes.
 */
package com.evladex.go.doas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * The partner (alliance) system reads a site's accounts, departments and codes, switches a site's
 * channel service, searches sites by address and adds, changes and deletes link menus (Alliance Co,
 * 3500, is the site it changes).
 */
public class AllianceAccountTest {

	@BeforeClass
	public static void start() throws Exception {
		// Sets the same licence and address settings as AllianceTest, sharing its static saved
		// packs.
		AllianceTest.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Restores the licence settings first, then clears the config and menu rows the writes
		// left for company 3500.
		AllianceTest.stop();
		GoServer.execute("DELETE FROM go_company_configs WHERE companyId = 3500");
		GoServer.execute("DELETE FROM go_menu_configs WHERE companyId = 3500");
	}

	/**
	 * A fresh Http per call carries no cookies, so no session helps the request.
	 */
	private static Reply call(String method, String path, String json) throws Exception {
		return new Http().send(method, GoServer.userUrl(path), json);
	}

	@Test
	public void partnerReadsAccountsDepartmentsAndCodes() throws Exception {
		Reply users = call("GET", "/doas/users?companyid=1", null);
		assertEquals(users.body, 200, users.status);
		assertTrue(users.body, users.body.contains("\"loginId\":\"alice\",\"email\":\"alice@example.com\"")
				&& users.body.contains("\"positionCode\":\"P02\",\"gradeCode\":\"G1\""));
		// The upper-case address still finds bob's account.
		Reply user = call("GET", "/doas/user?email=BOB@example.com", null);
		assertTrue(user.body, user.body.contains("\"loginId\":\"bob\"") && user.body.contains("\"status\":\"online\",\"positionCode\":\"P03\""));
		Reply depts = call("GET", "/doas/depts?companyid=1", null);
		// A child department lists its parent's code, and the OLD department is left out.
		assertTrue(depts.body, depts.body.contains("\"parentCode\":\"ENG\",\"code\":\"PLT\"") && !depts.body.contains("\"OLD\""));
		Reply members = call("GET", "/doas/deptmembers?companyid=1", null);
		assertTrue(members.body, members.body.contains("\"deptCode\":\"ENG\",\"userId\":2,\"email\":\"alice@example.com\",\"dutyCode\":\"D1\",\"master\":true"));
		Reply grades = call("GET", "/doas/domaincode/grade?companyid=1", null);
		// Only grade codes come back; position code P01 does not appear.
		assertTrue(grades.body, grades.body.contains("\"codeType\":\"GRADE\",\"code\":\"G1\"") && !grades.body.contains("P01"));
	}

	@Test
	public void unknownAddressesAndCodeTypesAreRefused() throws Exception {
		assertEquals(404, call("GET", "/doas/user?email=nobody@example.com", null).status);
		// The team code type is not served, so the request gets 400.
		assertEquals(400, call("GET", "/doas/domaincode/team?companyid=1", null).status);
	}

	@Test
	public void onlyLicensedSitesAndAllowedAddressesAreRead() throws Exception {
		// An allow list without the local addresses gives 401; the finally puts them back even if
		// the assert fails.
		AllianceTest.setting("alliance_system_ips", "10.9.9.9");
		try {
			assertEquals(401, call("GET", "/doas/users?companyid=1", null).status);
		} finally {
			AllianceTest.setting("alliance_system_ips", "127.0.0.1,0:0:0:0:0:0:0:1");
		}
		// Stopping AllianceTest restores the saved packs and switches the alliance system off, so
		// the next read is unlicensed; the finally starts it again for the class's other tests.
		AllianceTest.stop();
		try {
			Reply unlicensed = call("GET", "/doas/depts?companyid=1", null);
			assertEquals(401, unlicensed.status);
			assertTrue(unlicensed.body, unlicensed.body.contains("Have not Alliance System license."));
		} finally {
			AllianceTest.start();
		}
	}

	@Test
	public void partnerSwitchesTheChannelServiceAndLinksASite() throws Exception {
		// Switching off writes off into company 3500's channel_service row, and switching on
		// writes on.
		Reply off = call("POST", "/doas/service/channel", "{\"companyId\":3500,\"onOff\":false}");
		assertEquals(off.body, 200, off.status);
		assertEquals("off", PartnerSupport.query("SELECT configValue FROM go_company_configs WHERE companyId = 3500 AND configName = 'channel_service'"));
		call("POST", "/doas/service/channel", "{\"companyId\":3500,\"onOff\":true}");
		assertEquals("on", PartnerSupport.query("SELECT configValue FROM go_company_configs WHERE companyId = 3500 AND configName = 'channel_service'"));
		// Company 3699 has no site, so the switch gets 404.
		assertEquals(404, call("POST", "/doas/service/channel", "{\"companyId\":3699,\"onOff\":true}").status);

		// The site's alliance link switch is under /api rather than /doas and stores the
		// alliance_system row.
		Reply linked = call("POST", "/api/alliance/system/config", "{\"companyId\":3500,\"allianceSystemOn\":true}");
		assertEquals(linked.body, 200, linked.status);
		assertEquals("on", PartnerSupport.query("SELECT configValue FROM go_company_configs WHERE companyId = 3500 AND configName = 'alliance_system'"));
	}

	@Test
	public void partnerSearchesSitesByAddress() throws Exception {
		// The mixed-case address still finds site 3500; an address with no match returns an empty
		// data array.
		Reply found = call("GET", "/api/search/companies?siteUrl=Alliance.Localhost", null);
		assertEquals(found.body, 200, found.status);
		assertTrue(found.body, found.body.contains("\"id\":3500,\"name\":\"Alliance Co\""));
		assertTrue(call("GET", "/api/search/companies?siteUrl=nowhere.localhost", null).body.contains("\"data\":[]"));
	}

	@Test
	public void partnerAddsChangesAndDeletesALinkMenu() throws Exception {
		Reply created = call("POST", "/doas/menu", "{\"companyId\":3500,\"name\":\"Partner\",\"url\":\"https://partner.example.org\"}");
		assertEquals(created.body, 200, created.status);
		// Pulls the new menu id out of the reply's JSON data field with a regex.
		String id = created.body.replaceAll(".*\"data\":(\\d+).*", "$1");
		Reply updated = call("PUT", "/doas/menu/" + id, "{\"companyId\":3500,\"name\":\"Partner Hub\",\"url\":\"https://hub.example.org\",\"mobileUse\":true}");
		assertEquals(updated.body, 200, updated.status);
		// The query joins a row's columns with spaces: name, url, then used and mobileUse, both
		// TRUE.
		assertEquals("Partner Hub https://hub.example.org TRUE TRUE",
				PartnerSupport.query("SELECT name, url, used, mobileUse FROM go_menu_configs WHERE id = " + id));
		// The same id under company 1 is not found, so a menu changes only under its own company.
		assertEquals(404, call("PUT", "/doas/menu/" + id, "{\"companyId\":1,\"name\":\"Stolen\"}").status);
		assertEquals(200, call("DELETE", "/doas/menu/" + id, null).status);
		// An empty string means no row is left.
		assertEquals("", PartnerSupport.query("SELECT id FROM go_menu_configs WHERE id = " + id));
		// A second delete finds nothing and gets 404.
		assertEquals(404, call("DELETE", "/doas/menu/" + id, null).status);
	}
}
