/*
 * Checks the admin-side event endpoints under /ad/api/event, which accept a bearer token in the
 * DAGS_ACCESS_TOKEN header. Class setup starts the shared test server and stores one RSA public
 * key as the registered key. It then uses a token signed by that key to swap in a second key
 * through the update endpoint. After setup every test runs against the second key, and the first
 * key is stale. Tokens carry subject "dags" and expire after one minute, and teardown deletes the
 * stored key row.
 */
package com.evladex.go.dags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.PartnerSupport;

/**
 * DAGS sends the admin side events (the system's uuid, admin checks, company reads) with a token
 * signed by the key it last set through the update API.
 */
public class DagsEventTest {

	/**
	 * Key pair stored first; after setup the refusal test expects its tokens to be rejected.
	 */
	private static KeyPair joined;
	/**
	 * Key pair made current by the key change in setup; every call the tests expect to succeed is
	 * signed with it.
	 */
	private static KeyPair dags;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		joined = generator.generateKeyPair();
		dags = generator.generateKeyPair();
		// the key registered when the site joined DAGS, then changed to the current one
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('dags_access_public_key', '" + publicKey(joined) + "')");
		// The header token is signed by the stored key and the body's token by the new key; the
		// accepted PUT makes the new key the stored one.
		String[] changed = call("PUT", "/update/public-key", token(joined), null,
				"{\"publicKey\":\"" + publicKey(dags) + "\",\"accessToken\":\"" + token(dags) + "\"}");
		// The body is the assert message, so a refused change shows why; if setup fails, no test
		// in the class runs.
		assertEquals(changed[1], "200", changed[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Leaves no registered key behind for later test classes that start the same server.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'dags_access_public_key'");
	}

	private static String publicKey(KeyPair pair) {
		// X.509-encoded public key in Base64, the form stored in go_system_configs and sent in the
		// update body.
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	private static String token(KeyPair pair) {
		// Signs with the pair's PKCS#8 private key in Base64; the expiry is sixty seconds from
		// now, so a token is made just before its call.
		return new OAuthTokenProvider().createToken(Collections.singletonMap("sub", "dags"), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
				new Date(System.currentTimeMillis() + 60000));
	}

	/** A DAGS event; a null token sends none, a null account acts as the system admin. */
	private static String[] call(String method, String path, String token, String account, String json) throws Exception {
		// The result holds the status at index 0 and the body at index 1, as the asserts read
		// them.
		Map<String, String> headers = new HashMap<>();
		if (token != null) {
			headers.put("DAGS_ACCESS_TOKEN", "Bearer " + token);
		}
		if (account != null) {
			headers.put("x-user-account", account);
			// The company header is always 1 when an account is given.
			headers.put("x-company-id", "1");
		}
		return PartnerSupport.call(method, GoServer.adminUrl("/ad/api/event" + path), headers, "application/json", json);
	}

	@Test
	public void signedEventSetsTheSystemUuidOnce() throws Exception {
		// Saves the current uuid so the finally block can restore it; an empty string means there
		// was no row.
		String systemUuid = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'");
		// With the row gone, the first POST below is the one that sets the uuid.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'");
		try {
			String[] saved = call("POST", "/doms/system", token(dags), null, "{\"systemUuid\":\"sys-3700\"}");
			assertEquals(saved[1], "200", saved[0]);
			// A second POST still answers 200, but the stored value stays sys-3700 rather than
			// sys-3701, as the next assert checks.
			assertEquals("200", call("POST", "/doms/system", token(dags), null, "{\"systemUuid\":\"sys-3701\"}")[0]);
			assertEquals("sys-3700", PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'"));
		} finally {
			// Restores the exact state found: deletes the row if none existed, otherwise puts the
			// saved uuid back.
			GoServer.execute(systemUuid.isEmpty() ? "DELETE FROM go_system_configs WHERE name = 'DO_SYSTEM_UUID'"
					: "MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('DO_SYSTEM_UUID', '" + systemUuid + "')");
		}
	}

	@Test
	public void unsignedForgedOrOldTokensAreRefused() throws Exception {
		// Generates a fresh key that was never stored, for a token no registered key can verify.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// Four refusals in turn: no header, a header that is not a token, a token from an
		// unregistered key, and a token from the replaced first key.
		assertEquals("401", call("GET", "/admincheck?email=admin@example.com", null, null, null)[0]);
		assertEquals("401", call("GET", "/admincheck?email=admin@example.com", "not-a-token", null, null)[0]);
		assertEquals("401", call("GET", "/admincheck?email=admin@example.com", token(generator.generateKeyPair()), null, null)[0]);
		assertEquals("401", call("GET", "/admincheck?email=admin@example.com", token(joined), null, null)[0]);
	}

	@Test
	public void checksAdminsAndReadsCompanies() throws Exception {
		// The answer is read from the JSON data flag: true for the admin's address, false for a
		// known non-admin and for an unknown address.
		assertTrue(call("GET", "/admincheck?email=admin@example.com", token(dags), null, null)[1].contains("\"data\":true"));
		assertTrue(call("GET", "/admincheck?email=alice@example.com", token(dags), null, null)[1].contains("\"data\":false"));
		assertTrue(call("GET", "/admincheck?email=nobody@example.com", token(dags), null, null)[1].contains("\"data\":false"));

		// Company 1 reads back by name; an id with no company gives 400 rather than 404.
		String[] company = call("GET", "/system/company/1", token(dags), null, null);
		assertEquals(company[1], "200", company[0]);
		assertTrue(company[1], company[1].contains("\"name\":\"Example Co\""));
		assertEquals("400", call("GET", "/system/company/3799", token(dags), null, null)[0]);
		// a mail domain is the system admin's: not a site admin's, though signed
		assertEquals("403", call("GET", "/system/domain/1", token(dags), "admin", null)[0]);
	}
}
