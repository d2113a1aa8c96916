// Stand-in, not the real service: Zoom's sign-in and meeting API. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Zoom (system settings "zoom_oauth_url", default http://localhost:18142/oauth/token,
 * and "zoom_api_url", default http://localhost:18142/v2). The sign-in is a plain stand-in: POST
 * /oauth/token with grant_type=authorization_code and any code answers a new access token. POST
 * /v2/users/me/meetings {topic} with a token it issued makes a meeting and answers its id, topic,
 * password and join and start links (401 for another token). JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/ZoomStub.java [port]}.
 */
public class ZoomStub {

	private final HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final AtomicLong meetingIds = new AtomicLong(8_100_000_000L);

	private ZoomStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/oauth/token", this::token);
		server.createContext("/v2/users/me/meetings", this::meeting);
		server.start();
	}

	public static ZoomStub start(int port) throws IOException {
		return new ZoomStub(port);
	}

	public static void main(String[] args) throws IOException {
		ZoomStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18142);
		System.out.println("Zoom stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void token(HttpExchange exchange) throws IOException {
		String form = read(exchange.getRequestBody());
		if (!form.contains("grant_type=authorization_code") || !form.matches("(?s).*(^|&)code=[^&]+.*")) {
			answer(exchange, 400, "{\"reason\":\"Invalid authorization code\",\"error\":\"invalid_request\"}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"scope\":\"meeting:write\"}");
	}

	private void meeting(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (!"POST".equals(exchange.getRequestMethod()) || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
			answer(exchange, 401, "{\"code\":124,\"message\":\"Invalid access token.\"}");
			return;
		}
		long id = meetingIds.incrementAndGet();
		String password = Long.toString(id % 1_000_000, 36);
		Matcher topic = Pattern.compile("\"topic\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
		answer(exchange, 201, "{\"id\":" + id + ",\"topic\":\"" + (topic.find() ? topic.group(1) : "Zoom Meeting") + "\",\"type\":1,\"password\":\"" + password
				+ "\",\"join_url\":\"" + url() + "/j/" + id + "?pwd=" + password + "\",\"start_url\":\"" + url() + "/s/" + id + "\"}");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
