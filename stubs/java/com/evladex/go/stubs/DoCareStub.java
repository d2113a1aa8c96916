// Stand-in, not the real service: the DoCare lounge server. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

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
 * Stand-in for DoCare, the lounge the users open from the program (system setting
 * "docare_api_url", default http://localhost:18095). POST /v1/lounge/tickets {companyUuid, email,
 * name} issues a ticket and the lounge address to enter with it; GET /lounge?ticket=... lets the
 * ticket's holder in. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/DoCareStub.java [port]}.
 */
public class DoCareStub {

	private final HttpServer server;
	/** ticket to "name <email>". */
	private final Map<String, String> tickets = new ConcurrentHashMap<>();

	private DoCareStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/lounge/tickets", this::issue);
		server.createContext("/lounge", this::enter);
		server.start();
	}

	public static DoCareStub start(int port) throws IOException {
		return new DoCareStub(port);
	}

	public static void main(String[] args) throws IOException {
		DoCareStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18095);
		System.out.println("DoCare stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void issue(HttpExchange exchange) throws IOException {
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
		if (!"POST".equals(exchange.getRequestMethod()) || email == null || field(body, "companyUuid") == null) {
			answer(exchange, 400, "application/json", "{\"message\":\"companyUuid and email are needed\"}");
			return;
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, field(body, "name") + " <" + email + ">");
		answer(exchange, 200, "application/json", "{\"ticket\":\"" + ticket + "\",\"loungeUrl\":\"" + url() + "/lounge?ticket=" + ticket + "\"}");
	}

	private void enter(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String holder = query == null || !query.startsWith("ticket=") ? null : tickets.get(query.substring(7));
		if (holder == null) {
			answer(exchange, 403, "text/plain", "no such ticket");
		} else {
			answer(exchange, 200, "text/html", "<html><body>Welcome to the lounge, " + holder.replace("<", "&lt;") + "</body></html>");
		}
	}

	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
