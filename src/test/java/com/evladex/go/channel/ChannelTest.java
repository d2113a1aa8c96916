/*
 * Runs the channel notification endpoint against a started server. start() makes a fresh RSA pair
 * and stores its public half, Base64-encoded, as the system config dags_access_public_key. token()
 * signs a channelCode claim with the private half, and body() wraps that token in the JSON
 * request. One test checks that a signed send reaches the named users and reports each receiver's
 * result. The other sends requests that must each be refused with 403, then checks that the
 * notification count for company 2500 has not changed.
 */
package com.evladex.go.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * An add-on channel (Team Drive, which Doms Co uses) notifies the company's users with a token
 * signed by the DAGS key; the users find it among their notifications.
 */
public class ChannelTest {

	/**
	 * Company uuid put into every request body; the tests use it only as text.
	 */
	private static final String DOMS_CO = "6f1c2a4e-0000-4000-8000-000000002500";
	/**
	 * Created once in start(); its public half is what the server checks tokens against, so any
	 * token meant to pass must be signed with this pair.
	 */
	private static KeyPair dags;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		dags = generator.generateKeyPair();
		// MERGE with KEY (name) updates an existing row, so a rerun replaces the stored key
		// instead of failing on a duplicate name.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('dags_access_public_key', '"
				+ Base64.getEncoder().encodeToString(dags.getPublic().getEncoded()) + "')");
	}

	/** A token of the channel signed with the key pair. */
	public static String token(KeyPair pair, String channelCode) {
		// The only claim is channelCode. The private key is passed as Base64 of its encoded bytes,
		// and the expiry is the current time plus 60000 ms, so a token lapses one minute after it
		// is made.
		return new OAuthTokenProvider().createToken(Collections.singletonMap("channelCode", channelCode),
				Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()), new Date(System.currentTimeMillis() + 60000));
	}

	public static String body(String token, String channel, String message, String receivers) {
		// Built by concatenation with no escaping, so token, channel and message must not contain
		// double quotes. receivers goes into the array as it is, so it must already be quoted
		// strings joined by commas.
		return "{\"accessToken\":\"" + token + "\",\"companyUuid\":\"" + DOMS_CO + "\",\"channelCode\":\"" + channel + "\",\"message\":\"" + message
				+ "\",\"linkUrl\":\"https://drive.example.org/f/1\",\"receivers\":[" + receivers + "]}";
	}

	@Test
	public void channelNotifiesTheCompanysUsers() throws Exception {
		// Three receivers: a username, an email address and a name with no user, so the reply has
		// to split them between success and fail.
		Reply sent = new Http().post(GoServer.userUrl("/api/channel/noti"), body(token(dags, "drive"), "drive", "A file was shared", "\"dora\",\"dave@doms.example.org\",\"nobody\""));
		assertEquals(sent.body, 200, sent.status);
		// Each found receiver maps to a string of digits and the unknown one maps to "no such
		// user"; the regex also fixes the order of the keys.
		assertTrue(sent.body, sent.body.matches(".*\"success\":\\{\"dora\":\"\\d+\",\"dave@doms.example.org\":\"\\d+\"},\"fail\":\\{\"nobody\":\"no such user\"}.*"));

		Http dora = new Http();
		// The same Http object is used for the list below, so this login has to succeed before the
		// notifications can be read.
		assertEquals(200, dora.post(GoServer.userUrl("/api/login"), "{\"username\":\"dora\",\"password\":\"admin-pass-1\",\"companyId\":2500}").status);
		Reply list = dora.get(GoServer.userUrl("/api/home/noti"));
		// The sender name is checked as well as the message; the request itself never sends a
		// sender name.
		assertTrue(list.body, list.body.contains("\"message\":\"A file was shared\"") && list.body.contains("\"senderName\":\"Team Drive\""));
	}

	@Test
	public void onlyTheSignedChannelTheCompanyUsesMaySend() throws Exception {
		// Count taken before any refused request and compared as text at the end, so a 403 that
		// still stored a notification fails the test.
		String count = PartnerSupport.query("SELECT COUNT(*) FROM go_notis WHERE company_id = 2500");
		Http partner = new Http();
		assertEquals(403, partner.post(GoServer.userUrl("/api/channel/noti"), body("not-a-token", "drive", "x", "\"dora\"")).status);
		// signed for another channel, or by another key
		assertEquals(403, partner.post(GoServer.userUrl("/api/channel/noti"), body(token(dags, "poll"), "drive", "x", "\"dora\"")).status);
		// A fresh pair that was never stored: the channel is right but the signature cannot match
		// the configured key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		assertEquals(403, partner.post(GoServer.userUrl("/api/channel/noti"), body(token(generator.generateKeyPair(), "drive"), "drive", "x", "\"dora\"")).status);
		// a channel the company does not use, and a company that switched its channel service off
		assertEquals(403, partner.post(GoServer.userUrl("/api/channel/noti"), body(token(dags, "poll"), "poll", "x", "\"dora\"")).status);
		// Row 2515 sets channel_service to off for company 2500; the finally deletes it so later
		// requests see the service on again.
		GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id) VALUES (2515, 2500, 'SITE', 'channel_service', 'off')");
		try {
			assertEquals(403, partner.post(GoServer.userUrl("/api/channel/noti"), body(token(dags, "drive"), "drive", "x", "\"dora\"")).status);
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 2515");
		}
		assertEquals(count, PartnerSupport.query("SELECT COUNT(*) FROM go_notis WHERE company_id = 2500"));
	}
}
