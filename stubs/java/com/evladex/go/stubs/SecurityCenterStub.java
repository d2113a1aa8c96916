// Stand-in, not the real service: the security centre's mail folders. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the mail security centre (system setting "security_center_url", default
 * http://localhost:18096). It keeps the mail it held back per address in three folders:
 * POST /v1/messages {email, folder} holds one (as the mail gateway would), GET
 * /v1/mailfolders?email=... lists the folders with their counts. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/SecurityCenterStub.java [port]}.
 */
public class SecurityCenterStub {

	private static final String[][] FOLDERS = {{"quarantine", "Quarantine"}, {"spam", "Spam"}, {"virus", "Virus"}};

	private final HttpServer server;
	/** "email folder" to the number of messages held. */
	private final Map<String, AtomicLong> held = new ConcurrentHashMap<>();

	private SecurityCenterStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/messages", this::hold);
		server.createContext("/v1/mailfolders", this::folders);
		server.start();
	}

	public static SecurityCenterStub start(int port) throws IOException {
		return new SecurityCenterStub(port);
	}

	public static void main(String[] args) throws IOException {
		SecurityCenterStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18096);
		System.out.println("security centre stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void hold(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		String email = field(body, "email");
		String folder = field(body, "folder");
		boolean known = false;
		for (String[] f : FOLDERS) {
			known |= f[0].equals(folder);
		}
		if (!"POST".equals(exchange.getRequestMethod()) || email == null || !known) {
			answer(exchange, 400, "{\"message\":\"email and a folder (quarantine, spam, virus) are needed\"}");
			return;
		}
		held.computeIfAbsent(email.toLowerCase() + " " + folder, k -> new AtomicLong()).incrementAndGet();
		answer(exchange, 200, "{\"status\":\"HELD\"}");
	}

	private void folders(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null || !query.startsWith("email=")) {
			answer(exchange, 400, "{\"message\":\"email is needed\"}");
			return;
		}
		String email = URLDecoder.decode(query.substring(6), "UTF-8").toLowerCase();
		StringBuilder json = new StringBuilder("[");
		for (String[] f : FOLDERS) {
			AtomicLong count = held.get(email + " " + f[0]);
			json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(f[0]).append("\",\"name\":\"").append(f[1])
					.append("\",\"count\":").append(count == null ? 0 : count.get()).append('}');
		}
		answer(exchange, 200, json.append(']').toString());
	}

	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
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
