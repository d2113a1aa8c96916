// Stand-in, not the real service: the OAuth system (org sync, system info, clients). Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OAuth system the sites sync with (system setting "oauth_system_url", default
 * http://localhost:18099). It takes JSON objects: POST /sync/company {systemUuid, companyId,
 * companyUuid, version} (a sync request of a site), POST /sync/system {systemUuid, sites} and
 * POST /sync/clients {systemUuid, clients}; GET on the same path lists what it took there, oldest
 * first. JDK only; start it with {@code java stubs/java/com/evladex/go/stubs/OAuthSystemStub.java [port]}.
 */
public class OAuthSystemStub {

	private static final Pattern COMPANY_ID = Pattern.compile("\"companyId\"\\s*:\\s*\\d+");

	private final HttpServer server;
	private static final List<String> PATHS = Arrays.asList("/sync/company", "/sync/system", "/sync/clients");

	/** The bodies taken, by path. */
	private final Map<String, List<String>> taken = new ConcurrentHashMap<>();

	private OAuthSystemStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sync/", this::sync);
		server.start();
	}

	public static OAuthSystemStub start(int port) throws IOException {
		return new OAuthSystemStub(port);
	}

	public static void main(String[] args) throws IOException {
		OAuthSystemStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18099);
		System.out.println("OAuth system stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void sync(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!PATHS.contains(path)) {
			answer(exchange, 404, "{\"message\":\"unknown path\"}");
			return;
		}
		List<String> requests = taken.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
		if ("GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "[" + String.join(",", requests) + "]");
			return;
		}
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
		}
		if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("{") || !body.contains("\"systemUuid\"")
				|| (path.equals("/sync/company") && !COMPANY_ID.matcher(body).find())) {
			answer(exchange, 400, "{\"message\":\"a JSON object with the systemUuid (and, for a company, its companyId) is needed\"}");
			return;
		}
		requests.add(body);
		answer(exchange, 200, "{\"status\":\"QUEUED\",\"position\":" + requests.size() + "}");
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
