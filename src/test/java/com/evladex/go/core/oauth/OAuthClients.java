package com.evladex.go.core.oauth;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * OAuth clients as a partner uses them: registered by the site admin, then asking /oauth/token
 * for tokens (form posts) and calling resources with a bearer token.
 */
public final class OAuthClients {

	private OAuthClients() {
	}

	/** The status and body of an answer. */
	public static final class Answer {
		public final int status;
		public final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Registers a client of company 1 through the admin API; gives {clientId, clientSecret}. */
	public static String[] register(String name, String scope) throws IOException {
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"),
				"{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}").status);
		Reply created = admin.post(GoServer.adminUrl("/ad/api/oauthclient"), "{\"name\":\"" + name + "\",\"scope\":\"" + scope + "\"}");
		assertEquals(created.body, 200, created.status);
		return new String[] {field(created.body, "clientId"), field(created.body, "clientSecret")};
	}

	/** A user token (password grant) of the client; fails unless the endpoint answers 200. */
	public static String userToken(String[] client, String username, String password) throws IOException {
		Answer reply = token(client, "grant_type=password&username=" + enc(username) + "&password=" + enc(password));
		assertEquals(reply.body, 200, reply.status);
		return field(reply.body, "access_token");
	}

	/** A client token (client credentials grant). */
	public static String clientToken(String[] client) throws IOException {
		Answer reply = token(client, "grant_type=client_credentials");
		assertEquals(reply.body, 200, reply.status);
		return field(reply.body, "access_token");
	}

	public static Answer token(String[] client, String form) throws IOException {
		return send("POST", GoServer.userUrl("/oauth/token"), null, "application/x-www-form-urlencoded",
				form + "&client_id=" + enc(client[0]) + "&client_secret=" + enc(client[1]));
	}

	/** A request with the token in the Authorization header (and a JSON body when given). */
	public static Answer call(String method, String url, String token, String json) throws IOException {
		return send(method, url, token, json == null ? null : "application/json", json);
	}

	/** The token with its signature altered. */
	public static String tamper(String token) {
		char last = token.charAt(token.length() - 2);
		return token.substring(0, token.length() - 2) + (last == 'A' ? 'B' : 'A') + token.charAt(token.length() - 1);
	}

	public static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String enc(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static Answer send(String method, String url, String token, String contentType, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return new Answer(status, bytes.toString("UTF-8"));
	}
}
