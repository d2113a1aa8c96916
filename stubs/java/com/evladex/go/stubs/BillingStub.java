// Stand-in, not the real service: the payment service's billing API; it answers unpaid. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the payment service (system setting "payment_api_url", default
 * http://localhost:18093): answers a company's billing state, GET /v1/billing/{companyUuid}, and
 * nothing is paid: every company is UNPAID unless test code marked it paid (setPaid). JDK only;
 * start it with {@code java stubs/java/com/evladex/go/stubs/BillingStub.java [port]}.
 */
public class BillingStub {

	private final HttpServer server;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	private BillingStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/billing/", this::billing);
		server.start();
	}

	public static BillingStub start(int port) throws IOException {
		return new BillingStub(port);
	}

	public static void main(String[] args) throws IOException {
		BillingStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18093);
		System.out.println("payment service stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Test code only: the company paid. */
	public void setPaid(String companyUuid) {
		paid.add(companyUuid);
	}

	public void stop() {
		server.stop(0);
	}

	private void billing(HttpExchange exchange) throws IOException {
		String uuid = exchange.getRequestURI().getPath().substring("/v1/billing/".length());
		int status = "GET".equals(exchange.getRequestMethod()) && !uuid.isEmpty() ? 200 : 400;
		String json = status == 400 ? "{\"message\":\"GET /v1/billing/{companyUuid}\"}"
				: "{\"companyUuid\":\"" + uuid + "\",\"status\":\"" + (paid.contains(uuid) ? "PAID" : "UNPAID") + "\"}";
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
