package com.evladex.go.support;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

/**
 * For the tests of partner systems: admin sign-in, requests carrying the headers a partner sends,
 * and reading the shared database.
 */
public final class PartnerSupport {

	private PartnerSupport() {
	}

	/** Signs in on the admin side (every fixture admin has the password admin-pass-1). */
	public static Http adminSignIn(String login, long companyId) throws Exception {
		Http http = new Http();
		Http.Reply reply = http.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"" + login + "\",\"password\":\"admin-pass-1\",\"companyId\":" + companyId + "}");
		assertEquals(reply.body, 200, reply.status);
		return http;
	}

	/** Status and body of a request with the headers; a null body sends none. */
	public static String[] call(String method, String url, Map<String, String> headers, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		headers.forEach(connection::setRequestProperty);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			for (int b; in != null && (b = in.read()) >= 0; ) {
				answer.write(b);
			}
		}
		return new String[]{String.valueOf(status), answer.toString("UTF-8")};
	}

	/** The rows of the query: columns split by " ", rows by ",". */
	public static String query(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(GoServer.DB_URL, "sa", ""); ResultSet rs = connection.createStatement().executeQuery(sql)) {
			StringBuilder out = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					out.append(i > 1 ? " " : out.length() > 0 ? "," : "").append(rs.getString(i));
				}
			}
			return out.toString();
		}
	}
}
