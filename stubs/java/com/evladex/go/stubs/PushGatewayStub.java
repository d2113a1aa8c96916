// Stand-in, not the real service: the APNs and FCM push gateways. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the push gateways (system settings "push_apns_url" and "push_fcm_url", default
 * http://localhost:18097), answering as APNs and FCM would: POST /3/device/{token} (APNs; needs
 * the apns-topic header and a hex device token of 64 or more digits, else 400 with a reason)
 * answers 200 with an apns-id; POST /fcm/send (FCM legacy HTTP; needs "Authorization: key=...",
 * else 401) answers success 1 for a token "to", else failure with InvalidRegistration. Every push
 * taken is kept; GET /received lists them as {gateway, token, payload}. JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/PushGatewayStub.java [port]}.
 */
public class PushGatewayStub {

	private static final Pattern APNS_TOKEN = Pattern.compile("[0-9a-fA-F]{64,200}");

	private final HttpServer server;
	/** Each push taken, as JSON {gateway, token, payload}. */
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());

	private PushGatewayStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/3/device/", this::apns);
		server.createContext("/fcm/send", this::fcm);
		server.createContext("/received", exchange -> answer(exchange, 200, "[" + String.join(",", getReceived()) + "]"));
		server.start();
	}

	public static PushGatewayStub start(int port) throws IOException {
		return new PushGatewayStub(port);
	}

	public static void main(String[] args) throws IOException {
		PushGatewayStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18097);
		System.out.println("push gateway stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** The pushes taken so far, as JSON {gateway, token, payload}. */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void apns(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestURI().getPath().substring("/3/device/".length());
		String body = read(exchange);
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "{\"reason\":\"MethodNotAllowed\"}");
		} else if (exchange.getRequestHeaders().getFirst("apns-topic") == null) {
			answer(exchange, 400, "{\"reason\":\"MissingTopic\"}");
		} else if (!APNS_TOKEN.matcher(token).matches()) {
			answer(exchange, 400, "{\"reason\":\"BadDeviceToken\"}");
		} else if (!body.contains("\"aps\"")) {
			answer(exchange, 400, "{\"reason\":\"PayloadEmpty\"}");
		} else {
			received.add("{\"gateway\":\"apns\",\"token\":\"" + token + "\",\"payload\":" + body + "}");
			exchange.getResponseHeaders().set("apns-id", UUID.randomUUID().toString());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}
	}

	private void fcm(HttpExchange exchange) throws IOException {
		String body = read(exchange);
		String key = exchange.getRequestHeaders().getFirst("Authorization");
		if (key == null || !key.startsWith("key=") || key.length() == 4) {
			answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
			return;
		}
		Matcher to = Pattern.compile("\"to\"\\s*:\\s*\"([^\"\\s]+)\"").matcher(body);
		long id = System.nanoTime();
		if (!to.find()) {
			answer(exchange, 200, "{\"multicast_id\":" + id + ",\"success\":0,\"failure\":1,\"results\":[{\"error\":\"InvalidRegistration\"}]}");
			return;
		}
		received.add("{\"gateway\":\"fcm\",\"token\":\"" + to.group(1) + "\",\"payload\":" + body + "}");
		answer(exchange, 200, "{\"multicast_id\":" + id + ",\"success\":1,\"failure\":0,\"results\":[{\"message_id\":\"0:" + id + "\"}]}");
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
