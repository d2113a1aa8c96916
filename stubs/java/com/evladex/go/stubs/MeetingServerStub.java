// Stand-in, not the real service: the video meeting server. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the video meeting server (system setting "meeting_api_url", default
 * http://localhost:18141). It keeps the companies' rooms: GET /api/rooms?companyUuid=... lists a
 * company's rooms, POST /api/rooms {companyUuid, name, free} makes one, PUT /api/rooms/{id} {name}
 * renames one, DELETE /api/rooms/{id} removes it. GET /room/{name}?token=... lets a user in when
 * the program's token validation (the second argument, default
 * http://localhost:8080/go/openapi/meeting/token/validation) accepts the token for that room. JDK
 * only; start it with {@code java stubs/java/com/evladex/go/stubs/MeetingServerStub.java [port] [validation URL]}.
 */
public class MeetingServerStub {

	private final HttpServer server;
	private final String validationUrl;
	private final AtomicLong ids = new AtomicLong();
	/** Room id to {companyUuid, name, free}. */
	private final Map<Long, String[]> rooms = new ConcurrentSkipListMap<>();

	private MeetingServerStub(int port, String validationUrl) throws IOException {
		this.validationUrl = validationUrl;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/rooms", this::rooms);
		server.createContext("/room/", this::enter);
		server.start();
	}

	public static MeetingServerStub start(int port, String validationUrl) throws IOException {
		return new MeetingServerStub(port, validationUrl);
	}

	public static void main(String[] args) throws IOException {
		MeetingServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18141,
				args.length > 1 ? args[1] : "http://localhost:8080/go/openapi/meeting/token/validation");
		System.out.println("meeting server stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void rooms(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		String[] path = exchange.getRequestURI().getPath().split("/");
		Long id = path.length > 3 ? Long.valueOf(path[3]) : null;
		switch (exchange.getRequestMethod()) {
		case "GET":
			String query = exchange.getRequestURI().getQuery();
			StringBuilder list = new StringBuilder();
			rooms.forEach((roomId, room) -> {
				if (query != null && query.equals("companyUuid=" + room[0])) {
					list.append(list.length() == 0 ? "" : ",").append(json(roomId, room));
				}
			});
			answer(exchange, 200, "[" + list + "]");
			break;
		case "POST":
			if (field(body, "companyUuid") == null || field(body, "name") == null) {
				answer(exchange, 400, "{\"message\":\"companyUuid and name are needed\"}");
				break;
			}
			long newId = ids.incrementAndGet();
			rooms.put(newId, new String[] {field(body, "companyUuid"), field(body, "name"), String.valueOf(body.matches("(?s).*\"free\"\\s*:\\s*true.*"))});
			answer(exchange, 201, json(newId, rooms.get(newId)));
			break;
		case "PUT":
			if (id == null || !rooms.containsKey(id) || field(body, "name") == null) {
				answer(exchange, 404, "{\"message\":\"no such room\"}");
				break;
			}
			rooms.get(id)[1] = field(body, "name");
			answer(exchange, 200, json(id, rooms.get(id)));
			break;
		case "DELETE":
			answer(exchange, id != null && rooms.remove(id) != null ? 200 : 404, "{}");
			break;
		default:
			answer(exchange, 405, "{}");
		}
	}

	/** Lets the token's holder in when the program validates it for this room. */
	private void enter(HttpExchange exchange) throws IOException {
		String room = exchange.getRequestURI().getPath().substring("/room/".length());
		String query = exchange.getRequestURI().getRawQuery();
		HttpURLConnection validation = (HttpURLConnection) new URL(validationUrl + "?" + (query == null ? "" : query)).openConnection();
		int status = validation.getResponseCode();
		String claims = status == 200 ? read(validation.getInputStream()) : "";
		if (status != 200) {
			answer(exchange, 403, "{\"message\":\"token refused\"}");
		} else if (!room.equals(field(claims, "room"))) {
			answer(exchange, 403, "{\"message\":\"the token is for another room\"}");
		} else {
			answer(exchange, 200, "{\"room\":\"" + escape(room) + "\",\"name\":\"" + escape(field(claims, "name")) + "\"}");
		}
	}

	private static String json(Long id, String[] room) {
		return "{\"id\":" + id + ",\"name\":\"" + escape(room[1]) + "\",\"free\":" + room[2] + "}";
	}

	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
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
