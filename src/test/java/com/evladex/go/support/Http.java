/*
 * Sends real HTTP requests through HttpURLConnection and keeps, per instance, a cookie jar and a
 * set of extra headers, so one Http object acts as one signed-in browser session. Every request
 * goes through open, which applies the headers and the Cookie header, and through reply, which
 * stores or drops cookies from Set-Cookie and reads the whole body into a Reply. Redirects are not
 * followed, so a 3xx answer and its Location reach the test. atOnce fires many requests at the
 * same moment to reach the program's duplicate request handling.
 */
package com.evladex.go.support;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A browser-like client: real HTTP requests that keep the session cookie they are given.
 */
public class Http {

	/**
	 * Cookie name to value, filled from Set-Cookie answers and sent back on every later request.
	 */
	private final Map<String, String> cookies = new HashMap<>();

	private final Map<String, String> headers = new HashMap<>();

	public static class Reply {
		public final int status;
		public final String body;
		/**
		 * The Location header, or null when the answer has none.
		 */
		public final String location;
		/** The body as sent (a download). */
		public final byte[] bytes;

		Reply(int status, byte[] bytes, String location) throws IOException {
			this.status = status;
			// Decodes as UTF-8 whatever the content type, so a binary download gives a meaningless
			// body and must be read through bytes.
			this.body = new String(bytes, "UTF-8");
			this.location = location;
			this.bytes = bytes;
		}

		/** The "data" of a JSON answer, which must be 200. */
		public JsonNode data() throws IOException {
			assertEquals(body, 200, status);
			// Returns the "data" member of the top-level object; Jackson gives null when there is
			// no such member.
			return new ObjectMapper().readTree(body).get("data");
		}
	}

	/** A session of the user of company 1, signed in on the user side (or the admin side). */
	public static Http signIn(String user, String password, boolean adminSide) throws IOException {
		Http http = new Http();
		Reply login = http.post(adminSide ? GoServer.adminUrl("/ad/api/login") : GoServer.userUrl("/api/login"),
				"{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}");
		// Any sign-in status but 200 fails the test with the answer body as the message.
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/** Sends the header with each request from now on. */
	public Http header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public Reply get(String url) throws IOException {
		return send("GET", url, null);
	}

	public Reply post(String url, String json) throws IOException {
		return send("POST", url, json);
	}

	public Reply send(String method, String url, String json) throws IOException {
		HttpURLConnection connection = open(method, url);
		// A null body sends the request with no body and no Content-Type.
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		return reply(connection);
	}

	/** A multipart request of one file, as the field "file". */
	public Reply upload(String method, String url, String fileName, byte[] content) throws IOException {
		return upload(method, url, "file", fileName, content);
	}

	/** A multipart request of one file, as the field named. */
	public Reply upload(String method, String url, String field, String fileName, byte[] content) throws IOException {
		// nanoTime makes a boundary unlikely to occur in the content; the same string opens the
		// part and, with a trailing "--", ends the body.
		String boundary = "----go" + System.nanoTime();
		HttpURLConnection connection = open(method, url);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return reply(connection);
	}

	private HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Not following redirects lets the test see the 3xx status and its Location itself.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		// Extra headers go first, so a Cookie header from the jar replaces any Cookie given
		// through header().
		headers.forEach(connection::setRequestProperty);
		if (!cookies.isEmpty()) {
			connection.setRequestProperty("Cookie", cookieHeader());
		}
		return connection;
	}

	private Reply reply(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
		if (setCookies != null) {
			for (String setCookie : setCookies) {
				// Keeps only the name=value pair before the first ';'; attributes such as Path and
				// Expires are dropped.
				String pair = setCookie.split(";", 2)[0];
				int eq = pair.indexOf('=');
				// A cookie the server expires at once, or whose value is deleteMe, is removed from
				// the jar instead of stored.
				if (setCookie.contains("Max-Age=0") || setCookie.contains("deleteMe")) {
					cookies.remove(pair.substring(0, eq));
				} else {
					cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		// For 4xx and 5xx the body comes from the error stream, which can be null, leaving the
		// reply body empty.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		return new Reply(status, body.toByteArray(), connection.getHeaderField("Location"));
	}

	/** The Cookie header this client sends, for requests it does not send itself. */
	public String cookieHeader() {
		StringBuilder header = new StringBuilder();
		// Joins the jar as "a=1; b=2"; the order follows the HashMap, not the order the cookies
		// arrived in.
		cookies.forEach((name, value) -> header.append(header.length() == 0 ? "" : "; ").append(name).append('=').append(value));
		return header.toString();
	}

	public boolean hasCookie(String name) {
		return cookies.containsKey(name);
	}

	/** The replies of count requests sent at once (as duplicate request checks meet them). */
	public static List<Reply> atOnce(int count, Callable<Reply> request) throws Exception {
		// One thread per request, so none waits for a free thread.
		ExecutorService pool = Executors.newFixedThreadPool(count);
		CountDownLatch start = new CountDownLatch(1);
		List<Future<Reply>> futures = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			futures.add(pool.submit(() -> {
				// Each task blocks here until all tasks are submitted, so the requests go out
				// together.
				start.await();
				return request.call();
			}));
		}
		start.countDown();
		List<Reply> replies = new ArrayList<>();
		for (Future<Reply> future : futures) {
			// Replies come back in submission order; a request that threw fails here with an
			// ExecutionException.
			replies.add(future.get());
		}
		pool.shutdown();
		return replies;
	}
}
