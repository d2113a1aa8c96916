/*
 * Checks that the security centre folder list counts the signed-in user's held mail. The setup
 * starts a stub security centre and points the security_center_url setting at it. The test places
 * one spam message for alice in the stub, then reads alice's folders through the API.
 */
package com.evladex.go.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.SecurityCenterStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The security centre's folders of the session user's held mail.
 */
public class SecurityCenterTest {

	private static SecurityCenterStub center;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		center = SecurityCenterStub.start(0);
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('security_center_url', '" + center.url() + "')");
	}

	@AfterClass
	public static void stop() {
		center.stop();
	}

	@Test
	public void foldersCountTheUsersHeldMail() throws Exception {
		// the mail gateway holds one spam mail for alice
		HttpURLConnection hold = (HttpURLConnection) new URL(center.url() + "/v1/messages").openConnection();
		hold.setRequestMethod("POST");
		hold.setDoOutput(true);
		hold.getOutputStream().write("{\"email\":\"alice@example.com\",\"folder\":\"spam\"}".getBytes(StandardCharsets.UTF_8));
		// The stub must accept the held message before the folder list is read, or the spam count
		// would be zero.
		assertEquals(200, hold.getResponseCode());

		Http alice = new Http();
		assertEquals(200, alice.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}").status);
		Reply folders = alice.get(GoServer.userUrl("/api/security/mailfolder/list"));
		assertEquals(folders.body, 200, folders.status);
		// Spam counts the one message held for alice, and quarantine is listed with zero.
		assertTrue(folders.body, folders.body.contains("{\"folderId\":\"spam\",\"name\":\"Spam\",\"count\":1}")
				&& folders.body.contains("{\"folderId\":\"quarantine\",\"name\":\"Quarantine\",\"count\":0}"));
	}
}
