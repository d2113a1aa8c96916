/*
 * Exercises the update endpoints under /ad/api/event/update, which change the registered public
 * key and the stored host settings. Setup stores the first RSA public key as the registered one.
 * The single test then changes it to the second key, so every call after the change must be signed
 * with the second key. Requests go straight through HttpURLConnection, and stored values are read
 * directly from the in-memory H2 database the server uses.
 */
package com.evladex.go.dags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.support.GoServer;

/**
 * DAGS calls the admin side with a token signed by the key the site holds; it changes that key
 * (proving it holds the new one) and tells where it answers.
 */
public class DagsUpdateTest {

	/**
	 * One token maker shared by every token this class signs.
	 */
	private static final OAuthTokenProvider TOKENS = new OAuthTokenProvider();
	private static KeyPair first;
	private static KeyPair second;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		first = generator.generateKeyPair();
		second = generator.generateKeyPair();
		// the key DAGS registered when the site joined it
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('dags_access_public_key', '" + publicKey(first) + "')");
	}

	private static String publicKey(KeyPair pair) {
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	private static String token(KeyPair pair) {
		return TOKENS.createToken(Collections.singletonMap("sub", "dags"), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
				new Date(System.currentTimeMillis() + 60000));
	}

	/** Status and body of a DAGS call; a null token sends no token header. */
	private static String[] call(String method, String path, String token, String json) throws Exception {
		// Every call sends the admin user headers for company 1, so the token alone decides
		// whether a call is accepted.
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.adminUrl("/ad/api/event/update" + path)).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("DAGS_ACCESS_TOKEN", "Bearer " + token);
		}
		connection.setRequestProperty("x-user-account", "admin");
		connection.setRequestProperty("x-company-id", "1");
		// Only a body sets doOutput and the JSON content type; a null body sends the request
		// empty, as the DELETE does.
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A status of 400 or above is read from the error stream; the null check turns an error
		// with no body into an empty string.
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			// Copies the response byte by byte until end of stream.
			for (int b; in != null && (b = in.read()) >= 0; ) {
				body.write(b);
			}
		}
		// Index 0 holds the status and index 1 the body, decoded as UTF-8.
		return new String[]{String.valueOf(status), body.toString("UTF-8")};
	}

	private static String config(String name) throws Exception {
		// Opens its own connection to the named in-memory database; DB_CLOSE_DELAY=-1 keeps that
		// database alive between connections, so this sees what the server wrote.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:go-test;DB_CLOSE_DELAY=-1", "sa", "");
				ResultSet rs = connection.createStatement().executeQuery("SELECT config_value FROM go_system_configs WHERE name = '" + name + "'")) {
			// Returns null when no row exists, which the host-delete check relies on.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void publicKeyChangesOnlyWithTokensOfBothKeys() throws Exception {
		// The %s slot takes the body token, so one template tests body tokens from either key.
		String body = "{\"publicKey\":\"" + publicKey(second) + "\",\"accessToken\":\"%s\"}";
		// No header token gives 401, and so does a header signed by the new key instead of the
		// stored one.
		assertEquals("401", call("PUT", "/public-key", null, String.format(body, token(second)))[0]);
		assertEquals("401", call("PUT", "/public-key", token(second), String.format(body, token(second)))[0]);
		// the new key must sign the body's token
		assertEquals("400", call("PUT", "/public-key", token(first), String.format(body, token(first)))[0]);

		// Header signed by the stored key and body token by the new key is the accepted pairing;
		// afterwards the stored value is the second key.
		String[] changed = call("PUT", "/public-key", token(first), String.format(body, token(second)));
		assertEquals(changed[1], "200", changed[0]);
		assertTrue(changed[1].startsWith("Success to change DAGS public key"));
		assertEquals(publicKey(second), config("dags_access_public_key"));

		// After the change the first key's tokens are refused here too; the second key writes
		// host, port and scheme into three config rows, joined by spaces for the check.
		assertEquals("401", call("PUT", "/dags-host", token(first), "{\"host\":\"dags.example\",\"port\":8443,\"scheme\":\"https\"}")[0]);
		assertEquals("200", call("PUT", "/dags-host", token(second), "{\"host\":\"dags.example\",\"port\":8443,\"scheme\":\"https\"}")[0]);
		assertEquals("dags.example 8443 https", config("dags_host_url") + " " + config("dags_host_port") + " " + config("dags_host_scheme"));
		// A host that carries a path part is refused with 400.
		assertEquals("400", call("PUT", "/dags-host", token(second), "{\"host\":\"dags.example/x\",\"port\":8443,\"scheme\":\"https\"}")[0]);
		// DELETE with no body removes the host rows, so the host URL then reads back as null.
		assertEquals("200", call("DELETE", "/dags-host", token(second), null)[0]);
		assertEquals(null, config("dags_host_url"));
	}
}
