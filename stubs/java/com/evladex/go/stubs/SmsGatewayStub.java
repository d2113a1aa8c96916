// Stand-in, not the real service: the SMS gateway. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS gateway (system setting "sms_gateway_url", default
 * http://localhost:18091). POST /v1/messages {from, title, text, to: [numbers], attachments}
 * takes a message and answers its id; it delivers to every number that can be one (8 to 15
 * digits, a leading + allowed) and fails the others; GET /v1/messages/{id}/report reports each
 * number's delivery. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/SmsGatewayStub.java [port]}.
 */
public class SmsGatewayStub {

	private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{8,15}");

	private final HttpServer server;
	private final AtomicLong sequence = new AtomicLong();
	/** Message id to its text ("from: text"). */
	private final Map<String, String> texts = new ConcurrentHashMap<>();
	/** Message id to each number's delivery. */
	private final Map<String, Map<String, String>> deliveries = new ConcurrentHashMap<>();

	private SmsGatewayStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/messages", this::handle);
		server.start();
	}

	public static SmsGatewayStub start(int port) throws IOException {
		return new SmsGatewayStub(port);
	}

	public static void main(String[] args) throws IOException {
		SmsGatewayStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18091);
		System.out.println("SMS gateway stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** The message taken under the id, as "from: text". */
	public String getText(String id) {
		return texts.get(id);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/v1/messages")) {
			take(exchange);
		} else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/v1/messages/[^/]+/report")) {
			String id = path.split("/")[3];
			Map<String, String> delivery = deliveries.get(id);
			if (delivery == null) {
				answer(exchange, 404, "{\"message\":\"no such message\"}");
				return;
			}
			List<String> reports = new ArrayList<>();
			delivery.forEach((to, status) -> reports.add("{\"to\":\"" + to + "\",\"status\":\"" + status + "\"}"));
			answer(exchange, 200, "{\"id\":\"" + id + "\",\"reports\":[" + String.join(",", reports) + "]}");
		} else {
			answer(exchange, 404, "{\"message\":\"POST /v1/messages or GET /v1/messages/{id}/report\"}");
		}
	}

	private void take(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		String from = field(body, "from");
		String text = field(body, "text");
		Matcher list = Pattern.compile("\"to\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
		List<String> to = new ArrayList<>();
		if (list.find()) {
			Matcher item = Pattern.compile("\"([^\"]*)\"").matcher(list.group(1));
			while (item.find()) {
				to.add(item.group(1));
			}
		}
		if (from == null || text == null || to.isEmpty()) {
			answer(exchange, 400, "{\"message\":\"from, text and to are needed\"}");
			return;
		}
		String id = "M" + sequence.incrementAndGet();
		Map<String, String> delivery = new LinkedHashMap<>();
		to.forEach(number -> delivery.put(number, NUMBER.matcher(number).matches() ? "DELIVERED" : "FAILED"));
		deliveries.put(id, delivery);
		texts.put(id, from + ": " + text);
		answer(exchange, 200, "{\"id\":\"" + id + "\",\"accepted\":" + to.size() + "}");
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
