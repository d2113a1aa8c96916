// Stand-in, not the real service: the help content server. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online help server (system setting "help_api_url", default
 * http://localhost:18094). It publishes the help found in a folder: GET /v1/meta lists each
 * {@code <locale>.json} file there as {"locale": ..., "meta": <the file>}, and any other path is a
 * file of the folder (the help pages). JDK only; start it with
 * {@code java stubs/java/com/evladex/go/stubs/HelpContentStub.java [port] [folder, default stubs/help]}.
 */
public class HelpContentStub {

	private final HttpServer server;
	private final Path folder;

	private HelpContentStub(int port, Path folder) throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static HelpContentStub start(int port, Path folder) throws IOException {
		return new HelpContentStub(port, folder);
	}

	public static void main(String[] args) throws IOException {
		HelpContentStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18094, new File(args.length > 1 ? args[1] : "stubs/help").toPath());
		System.out.println("help server stand-in at " + stub.url() + " publishing " + stub.folder);
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/v1/meta")) {
			try (Stream<Path> files = Files.list(folder)) {
				String list = files.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().map(f -> {
					String name = f.getFileName().toString();
					return "{\"locale\":\"" + name.substring(0, name.length() - 5) + "\",\"meta\":" + read(f) + "}";
				}).collect(Collectors.joining(","));
				answer(exchange, 200, "application/json", ("[" + list + "]").getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		Path file = folder.resolve(path.substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		answer(exchange, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream", Files.readAllBytes(file));
	}

	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
