/*
 * Covers the partner endpoints under /doas that push org data, check users, issue sign-in tokens
 * and take notifications, and the checks that guard them. Class setup saves the site's licence
 * packs, appends ALLIANCE, switches the alliance system on and allows the IPv4 and IPv6 loopback
 * addresses. Teardown puts the saved packs back and switches the system off. AllianceAccountTest
 * calls start and stop directly, so the packs field is shared state that start must set before
 * stop runs.
 */
package com.evladex.go.doas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.channel.ChannelTest;
import com.evladex.go.stubs.AllianceSystemStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * The partner (alliance) system calls /doas from an allowed address of a site that holds the
 * alliance licence: it pushes org data, asks sign-in tokens for users of linked companies and sends
 * channel notifications.
 */
public class AllianceTest {

	/**
	 * Licence packs as found at start, restored by stop and by the licence check; empty when no
	 * row exists.
	 */
	private static String packs;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		packs = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'license_packs'");
		// as an installed site with the alliance licence has it
		setting("license_packs", packs.isEmpty() ? "ALLIANCE" : packs + ",ALLIANCE");
		setting("alliance_system", "on");
		setting("alliance_system_ips", "127.0.0.1,0:0:0:0:0:0:0:1");
	}

	@AfterClass
	public static void stop() throws Exception {
		setting("license_packs", packs);
		setting("alliance_system", "off");
	}

	static void setting(String name, String value) throws Exception {
		// MERGE keyed by name creates the row or overwrites its value.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	static Reply doas(String path, String json) throws Exception {
		// A new Http for each post, so the partner calls carry no session.
		return new Http().post(GoServer.userUrl("/doas" + path), json);
	}

	@Test
	public void partnerPushesOrgData() throws Exception {
		// The child comes first in the data, yet its parent_code still resolves to the top entry,
		// which lands under the company's ROOT department.
		Reply pushed = doas("/sync", "{\"companyId\":2500,\"syncType\":\"DEPARTMENT\",\"syncBatchJobId\":\"job-1\","
				+ "\"data\":[{\"code\":\"AL-SUB\",\"name\":\"Alliance Sub\",\"parent_code\":\"AL-TOP\"},{\"code\":\"AL-TOP\",\"name\":\"Alliance Top\"}]}");
		assertEquals(pushed.body, 200, pushed.status);
		// The query joins rows with commas and columns with spaces: each department's code, then
		// its parent's code.
		assertEquals("AL-SUB AL-TOP,AL-TOP ROOT", PartnerSupport.query("SELECT d.code, p.code FROM go_departments d JOIN go_departments p ON d.parent_id = p.id"
				+ " WHERE d.company_id = 2500 AND d.code LIKE 'AL-%' ORDER BY d.code"));
		// A member row with an unknown email fails, and the reply counts the rows, how many
		// applied and how many failed.
		Reply refused = doas("/sync", "{\"companyId\":2500,\"syncType\":\"DEPT_MEMBER\",\"data\":[{\"dept_code\":\"AL-TOP\",\"email_id\":\"nobody\"}]}");
		assertEquals(400, refused.status);
		assertTrue(refused.body, refused.body.contains("rows 1, applied 0, failed 1"));
		// An unknown sync type is refused outright.
		assertEquals(400, doas("/sync", "{\"companyId\":2500,\"syncType\":\"SOMETHING\",\"data\":[]}").status);
	}

	@Test
	public void partnerChecksAUserAndAsksForACompanysInformation() throws Exception {
		Reply company = doas("/user/company/id", "{\"username\":\"dora\",\"password\":\"admin-pass-1\",\"companyId\":2500}");
		assertEquals(company.body, 200, company.status);
		// The company data comes back as a JSON string inside the body, so its quotes appear
		// escaped.
		assertTrue(company.body, company.body.contains("\\\"companyId\\\":\\\"2500\\\""));
		// A wrong password gets some status of 400 or above.
		assertTrue(doas("/user/company/id", "{\"username\":\"dora\",\"password\":\"wrong-pass\",\"companyId\":2500}").status >= 400);

		// Port 0 lets the stub take a free port; the host setting points the server at it, and the
		// finally stops it even when an assert fails.
		AllianceSystemStub partner = AllianceSystemStub.start(0);
		setting("alliance_system_host", partner.host());
		try {
			assertEquals(200, doas("/sync/company", "{\"companyId\":2500}").status);
			// The stub keeps what the server sent it for company 2500.
			assertTrue(partner.getCompanyInfo(2500), partner.getCompanyInfo(2500).contains("\"siteUrl\":\"doms.localhost\""));
		} finally {
			partner.stop();
		}
	}

	@Test
	public void signInTokensOnlyForLinkedCompanies() throws Exception {
		String ask = "{\"companyId\":2500,\"employeeNumber\":\"D2501\"}";
		// Before the company's alliance_system row is on, token requests get 403.
		assertEquals(403, doas("/user/sso/token", ask).status);
		// Company config row 2516 switches the link on for company 2500.
		GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id) VALUES (2516, 2500, 'SITE', 'alliance_system', 'on')");
		Reply token = doas("/user/sso/token", ask);
		assertEquals(token.body, 200, token.status);
		// The token sits in an escaped JSON string; the pattern asks for three dot-separated
		// segments of word characters and dashes.
		assertTrue(token.body, token.body.matches(".*\\\\\"token\\\\\":\\\\\"[\\w-]+\\.[\\w-]+\\.[\\w-]+\\\\\".*"));
		// An unknown employee number gets 404.
		assertEquals(404, doas("/user/sso/token", "{\"companyId\":2500,\"employeeNumber\":\"NOPE\"}").status);
	}

	@Test
	public void partnerSendsChannelNotifications() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair dags = generator.generateKeyPair();
		// Registers a fresh public key so that the notification token signed by its private key is
		// accepted.
		setting("dags_access_public_key", Base64.getEncoder().encodeToString(dags.getPublic().getEncoded()));
		Reply sent = doas("/noti", ChannelTest.body(ChannelTest.token(dags, "drive"), "drive", "Quota almost full", "\"dave\""));
		assertEquals(sent.body, 200, sent.status);
		// The message is stored as a notification row for receiver 2502.
		assertEquals("Quota almost full", PartnerSupport.query("SELECT noti_message FROM go_notis WHERE receiver_id = 2502 AND noti_message = 'Quota almost full'"));
	}

	@Test
	public void onlyLicensedSitesAndAllowedAddressesAreServed() throws Exception {
		// An allow list without the local addresses gives 401 with the access message; the finally
		// restores the list.
		setting("alliance_system_ips", "10.9.9.9");
		try {
			Reply refused = doas("/sync", "{\"companyId\":2500,\"syncType\":\"DEPARTMENT\",\"data\":[]}");
			assertEquals(401, refused.status);
			assertTrue(refused.body, refused.body.contains("Do not allow access to the Alliance System"));
		} finally {
			setting("alliance_system_ips", "127.0.0.1,0:0:0:0:0:0:0:1");
		}
		// Putting back the packs as saved at start drops the appended ALLIANCE, so the sync is
		// refused as unlicensed until the finally appends it again.
		setting("license_packs", packs);
		try {
			Reply unlicensed = doas("/sync", "{\"companyId\":2500,\"syncType\":\"DEPARTMENT\",\"data\":[]}");
			assertEquals(401, unlicensed.status);
			assertTrue(unlicensed.body, unlicensed.body.contains("Have not Alliance System license."));
		} finally {
			setting("license_packs", packs.isEmpty() ? "ALLIANCE" : packs + ",ALLIANCE");
		}
	}
}
