// Stand-in, not the real service: the mail server's admin side (domains, accounts, aliases, groups). Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the mail server's admin side (system setting "mail_admin_url", default
 * http://localhost:18110): it keeps the mail domains and the accounts of each (users, aliases,
 * departments, groups, each with a name and member addresses) it is told, and answers from them.
 * Requests send form fields, answers are JSON:
 * GET /v1/domains; PUT /v1/domains/{domain}; DELETE /v1/domains/{domain} (with its accounts);
 * GET /v1/accounts?domain=&type=; GET, PUT (type, name, members=a,b) and DELETE
 * /v1/accounts/{address}; an account's domain must be kept first. It also keeps each address's
 * delivery rules (auto-reply, forwarding, filters) as the JSON it is given: PUT (rules=JSON) and
 * GET /v1/rules/{address}; the mail server stand-in reads them at each delivery. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/MailAdminStub.java [port]}.
 */
public class MailAdminStub {

	private final HttpServer server;
	/** Domain to its accounts (address to fields: type, name, members). */
	private final Map<String, Map<String, Map<String, String>>> domains = new ConcurrentSkipListMap<>();
	/** Address to its delivery rules (JSON). */
	private final Map<String, String> rules = new ConcurrentSkipListMap<>();

	private MailAdminStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/", this::handle);
		server.start();
	}

	public static MailAdminStub start(int port) throws IOException {
		return new MailAdminStub(port);
	}

	public static void main(String[] args) throws IOException {
		MailAdminStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18110);
		System.out.println("Mail admin stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public boolean hasDomain(String domain) {
		return domains.containsKey(domain.toLowerCase());
	}

	/** The account's fields (type, name, members), or null. */
	public Map<String, String> getAccount(String address) {
		Map<String, Map<String, String>> accounts = domains.get(domainOf(address));
		return accounts == null ? null : accounts.get(address.toLowerCase());
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Map<String, String> body = form(read(exchange));
		if (path.length == 3 && path[2].equals("domains") && "GET".equals(method)) {
			answer(exchange, 200, "{\"domains\":" + list(new ArrayList<>(domains.keySet())) + "}");
		} else if (path.length == 4 && path[2].equals("domains")) {
			String domain = path[3].toLowerCase();
			if ("PUT".equals(method)) {
				domains.putIfAbsent(domain, new ConcurrentSkipListMap<>());
				answer(exchange, 200, "{\"domain\":\"" + domain + "\"}");
			} else if ("DELETE".equals(method)) {
				answer(exchange, domains.remove(domain) == null ? 404 : 200, "{\"domain\":\"" + domain + "\"}");
			} else {
				answer(exchange, 405, "{\"message\":\"PUT or DELETE\"}");
			}
		} else if (path.length == 3 && path[2].equals("accounts") && "GET".equals(method)) {
			List<String> found = new ArrayList<>();
			domains.forEach((domain, accounts) -> accounts.forEach((address, fields) -> {
				if ((query.get("domain") == null || query.get("domain").equalsIgnoreCase(domain))
						&& (query.get("type") == null || query.get("type").equals(fields.get("type")))) {
					found.add(json(address, fields));
				}
			}));
			answer(exchange, 200, "{\"accounts\":[" + String.join(",", found) + "]}");
		} else if (path.length == 4 && path[2].equals("accounts")) {
			account(exchange, method, path[3].toLowerCase(), body);
		} else if (path.length == 4 && path[2].equals("rules") && "PUT".equals(method)) {
			rules.put(path[3].toLowerCase(), body.getOrDefault("rules", "{}"));
			answer(exchange, 200, rules.get(path[3].toLowerCase()));
		} else if (path.length == 4 && path[2].equals("rules")) {
			String kept = rules.get(path[3].toLowerCase());
			answer(exchange, kept == null ? 404 : 200, kept == null ? "{\"message\":\"no rules\"}" : kept);
		} else {
			answer(exchange, 404, "{\"message\":\"/v1/domains[/{domain}], /v1/accounts[/{address}] or /v1/rules/{address}\"}");
		}
	}

	private void account(HttpExchange exchange, String method, String address, Map<String, String> body) throws IOException {
		Map<String, Map<String, String>> accounts = domains.get(domainOf(address));
		if ("PUT".equals(method)) {
			if (accounts == null) {
				answer(exchange, 400, "{\"message\":\"unknown domain " + domainOf(address) + "\"}");
				return;
			}
			Map<String, String> fields = new TreeMap<>();
			fields.put("type", body.getOrDefault("type", "user"));
			fields.put("name", body.getOrDefault("name", ""));
			fields.put("members", body.getOrDefault("members", ""));
			accounts.put(address, fields);
			answer(exchange, 200, json(address, fields));
			return;
		}
		Map<String, String> fields = accounts == null ? null : accounts.get(address);
		if (fields == null) {
			answer(exchange, 404, "{\"message\":\"no such account\"}");
		} else if ("DELETE".equals(method)) {
			accounts.remove(address);
			answer(exchange, 200, json(address, fields));
		} else {
			answer(exchange, 200, json(address, fields));
		}
	}

	private static String domainOf(String address) {
		return address.substring(address.indexOf('@') + 1).toLowerCase();
	}

	private static String json(String address, Map<String, String> fields) {
		List<String> members = fields.get("members").isEmpty() ? new ArrayList<>() : Arrays.asList(fields.get("members").split(","));
		return "{\"address\":\"" + address + "\",\"type\":\"" + escape(fields.get("type")) + "\",\"name\":\"" + escape(fields.get("name"))
				+ "\",\"members\":" + list(members) + "}";
	}

	private static String list(List<String> values) {
		return values.stream().map(value -> "\"" + escape(value) + "\"").collect(Collectors.joining(",", "[", "]"));
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return fields;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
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

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
