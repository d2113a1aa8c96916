/*
 * Drives the mobile API of a running server over HTTP. Each test signs a user in through signIn,
 * which returns the Http client holding that session, and then reads the base settings, the stored
 * data for each kind, or the timeline address rule. The data test relies on an unset kind reading
 * back as an empty value object. The timeline test changes a company-wide admin setting and turns
 * it off again in a finally block.
 */
package com.evladex.go.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * The mobile app reads its base settings (the mobile pack licence among them) and keeps its own
 * data per user and kind.
 */
public class MobileConfigTest {

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before the tests, since every request below goes to this server's user URLs.
		GoServer.start();
	}

	static Http signIn(String user) throws Exception {
		Http http = new Http();
		// The password is the user name plus a fixed suffix, so signIn("alice") posts
		// alice-pass-1; any status other than 200 fails the calling test at once.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}").status);
		return http;
	}

	@Test
	public void baseConfigTellsTheMobilePackIsNotLicensed() throws Exception {
		Reply config = signIn("alice").get(GoServer.userUrl("/api/mobile/baseconfig"));
		assertEquals(config.body, 200, config.status);
		assertTrue(config.body, config.body.contains("\"companyName\":\"Example Co\"") && config.body.contains("\"mobilePackLicensed\":false"));
	}

	@Test
	public void dataIsKeptPerUserAndKind() throws Exception {
		Http alice = signIn("alice");
		assertTrue(alice.get(GoServer.userUrl("/api/mobile/data/HOME")).body.contains("{\"type\":\"home\",\"value\":{}}"));
		assertEquals(200, alice.send("PUT", GoServer.userUrl("/api/mobile/data/HOME"), "{\"widgets\":[\"mail\",\"calendar\"]}").status);
		assertTrue(alice.get(GoServer.userUrl("/api/mobile/data/HOME")).body.contains("\"value\":{\"widgets\":[\"mail\",\"calendar\"]}"));
		// A different kind for the same user is still empty, so stored values are keyed by kind as
		// well as by user.
		assertTrue(alice.get(GoServer.userUrl("/api/mobile/data/MENU")).body.contains("\"value\":{}"));
		// Another user reads the same kind as empty, so alice's widgets are not shared.
		assertTrue(signIn("bob").get(GoServer.userUrl("/api/mobile/data/HOME")).body.contains("\"value\":{}"));

		assertEquals(200, alice.send("DELETE", GoServer.userUrl("/api/mobile/data/HOME"), null).status);
		assertTrue(alice.get(GoServer.userUrl("/api/mobile/data/HOME")).body.contains("\"value\":{}"));
		// A kind name the server does not know is refused with 400 rather than read back as empty.
		assertEquals(400, alice.get(GoServer.userUrl("/api/mobile/data/NONE")).status);
	}

	@Test
	public void timelineConfigFollowsTheCompanysAddressRule() throws Exception {
		Http alice = signIn("alice");
		assertTrue(alice.get(GoServer.userUrl("/api/mobile/timeline/group/config")).body.contains("{\"accessIpUse\":false,\"accessIps\":[]}"));
		Http admin = PartnerSupport.adminSignIn("admin", 1);
		String url = GoServer.adminUrl("/ad/api/timeline/ip/manage/config");
		assertEquals(200, admin.send("PUT", url, "{\"use\":true,\"ips\":[\"10.0.0.*\"]}").status);
		try {
			Reply config = alice.get(GoServer.userUrl("/api/mobile/timeline/group/config"));
			assertTrue(config.body, config.body.contains("{\"accessIpUse\":true,\"accessIps\":[\"10.0.0.*\"]}"));
		} finally {
			// Turning the rule off again keeps the empty-rule answer expected at the start of this
			// test true for any later read of the config.
			admin.send("PUT", url, "{\"use\":false,\"ips\":[]}");
		}
	}
}
