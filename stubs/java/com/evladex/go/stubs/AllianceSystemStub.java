// Stand-in, not the real service: the alliance partner system (sign-in hop, company sync). Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the partner (alliance) system's sign-in hop (system setting
 * "alliance_system_host", default localhost:18111): POST /do/sso/login {loginId, companyId,
 * isAdmin, siteUrl} opens a session for the login id, sets its cookie (DOSSO) and answers, as the
 * body, the partner page to open; GET /do/home with that cookie (or ?token=) names the signed-in
 * login id; POST /do/sync/company (JSON with companyId) keeps the company information the program
 * sends when asked for it. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/AllianceSystemStub.java [port]}.
 */
public class AllianceSystemStub {

	private final HttpServer server;
	/** Session token to login id. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Company id to the information last sent about it. */
	private final Map<String, String> companies = new ConcurrentHashMap<>();

	private AllianceSystemStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/do/", this::handle);
		server.start();
	}

	public static AllianceSystemStub start(int port) throws IOException {
		return new AllianceSystemStub(port);
	}

	public static void main(String[] args) throws IOException {
		AllianceSystemStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18111);
		System.out.println("Partner system stand-in at " + stub.host());
	}

	/** host:port, as the setting names it. */
	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	/** The login id of the session, or null. */
	public String getLoginId(String token) {
		return sessions.get(token);
	}

	/** The information last sent about the company (JSON), or null. */
	public String getCompanyInfo(long companyId) {
		return companies.get(String.valueOf(companyId));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/do/sso/login")) {
			String loginId = field(read(exchange), "loginId");
			if (loginId == null || loginId.isEmpty()) {
				answer(exchange, 400, "text/plain", "loginId is needed");
				return;
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, loginId);
			exchange.getResponseHeaders().add("Set-Cookie", "DOSSO=" + token + "; Path=/");
			answer(exchange, 200, "text/plain", "http://" + host() + "/do/home?token=" + token);
		} else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/do/home")) {
			String query = exchange.getRequestURI().getQuery();
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String token = query != null && query.startsWith("token=") ? query.substring(6)
					: cookie != null && cookie.contains("DOSSO=") ? cookie.replaceAll(".*DOSSO=([^;]*).*", "$1") : null;
			String loginId = token == null ? null : sessions.get(token);
			answer(exchange, loginId == null ? 401 : 200, "text/plain", loginId == null ? "not signed in" : "signed in: " + loginId);
		} else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/do/sync/company")) {
			String body = read(exchange);
			Matcher id = Pattern.compile("\"companyId\"\\s*:\\s*(\\d+)").matcher(body);
			if (!id.find()) {
				answer(exchange, 400, "text/plain", "companyId is needed");
				return;
			}
			companies.put(id.group(1), body);
			answer(exchange, 200, "text/plain", "ok");
		} else {
			answer(exchange, 404, "text/plain", "POST /do/sso/login, GET /do/home or POST /do/sync/company");
		}
	}

	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String read(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
