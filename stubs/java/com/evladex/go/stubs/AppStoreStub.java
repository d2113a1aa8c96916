// Stand-in, not the real service: the app store's billing API; it answers unpaid. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app store that the program's store applications go to (system setting
 * "store_api_url", default http://localhost:18092). It takes registrations, cancels and SSO
 * calls, and its billing has nothing paid: every registration answers UNPAID with a payment
 * address, unless test code marked the product paid for the company (setPaid); cancels answer
 * WAITING (the store decides later, through the site's /store callbacks). JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/AppStoreStub.java [port]}.
 */
public class AppStoreStub {

	private final HttpServer server;
	private final AtomicLong sequence = new AtomicLong();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** applyId to "kind companyUuid productCode". */
	private final Map<String, String> applications = new ConcurrentHashMap<>();
	/** SSO api tokens received, by product code. */
	private final Map<String, String> ssoTokens = new ConcurrentHashMap<>();

	private AppStoreStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/registrations", exchange -> apply(exchange, "registration"));
		server.createContext("/v1/cancellations", exchange -> apply(exchange, "cancel"));
		server.createContext("/v1/sso", this::sso);
		server.start();
	}

	public static AppStoreStub start(int port) throws IOException {
		return new AppStoreStub(port);
	}

	public static void main(String[] args) throws IOException {
		AppStoreStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18092);
		System.out.println("app store stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Test code only: the company paid for the product, so its registrations are approved. */
	public void setPaid(String companyUuid, String productCode) {
		paid.add(companyUuid + " " + productCode);
	}

	/** The application the store gave this id to, as "kind companyUuid productCode". */
	public String getApplication(String applyId) {
		return applications.get(applyId);
	}

	/** The id of the last application taken. */
	public String lastApplyId() {
		long last = sequence.get();
		return applications.containsKey("R" + last) ? "R" + last : "C" + last;
	}

	public String getSsoToken(String productCode) {
		return ssoTokens.get(productCode);
	}

	public void stop() {
		server.stop(0);
	}

	private void apply(HttpExchange exchange, String kind) throws IOException {
		String body = read(exchange);
		String company = field(body, "companyUuid");
		String product = field(body, "productCode");
		if (!"POST".equals(exchange.getRequestMethod()) || company == null || product == null) {
			answer(exchange, 400, "{\"message\":\"companyUuid and productCode are needed\"}");
			return;
		}
		String applyId = (kind.equals("cancel") ? "C" : "R") + sequence.incrementAndGet();
		applications.put(applyId, kind + " " + company + " " + product);
		if (kind.equals("cancel")) {
			answer(exchange, 200, "{\"applyId\":\"" + applyId + "\",\"status\":\"WAITING\",\"message\":\"cancel taken\"}");
		} else if (paid.contains(company + " " + product)) {
			answer(exchange, 200, "{\"applyId\":\"" + applyId + "\",\"status\":\"APPROVED\",\"message\":\"paid\"}");
		} else {
			answer(exchange, 200, "{\"applyId\":\"" + applyId + "\",\"status\":\"UNPAID\",\"paymentUrl\":\"" + url() + "/pay/" + applyId
					+ "\",\"message\":\"waiting for the payment\"}");
		}
	}

	private void sso(HttpExchange exchange) throws IOException {
		String body = read(exchange);
		String product = field(body, "productCode");
		String token = field(body, "apiToken");
		if (product == null || token == null) {
			answer(exchange, 400, "{\"message\":\"productCode and apiToken are needed\"}");
			return;
		}
		ssoTokens.put(product, token);
		answer(exchange, 200, "{\"status\":\"OK\"}");
	}

	private static String read(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The string value of a top-level JSON field, or null. */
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
