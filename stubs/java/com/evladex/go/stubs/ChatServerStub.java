// Stand-in, not the real service: the chat server's BOSH endpoint. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the chat server's BOSH address (system setting "chat_bosh_url", default
 * http://localhost:5280/http-bind): POST /http-bind takes XEP-0124 bodies. One without a sid
 * opens a session for its "from" address and answers the new sid; one with a known sid answers an
 * empty body; an unknown sid is answered with a terminate body. It carries no messages. JDK only;
 * start it with {@code java stubs/java/com/evladex/go/stubs/ChatServerStub.java [port]}.
 */
public class ChatServerStub {

	private static final String HTTPBIND = "http://jabber.org/protocol/httpbind";

	private final HttpServer server;
	/** Session id to the address it was opened for. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private ChatServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/http-bind", this::handle);
		server.start();
	}

	public static ChatServerStub start(int port) throws IOException {
		return new ChatServerStub(port);
	}

	public static void main(String[] args) throws IOException {
		ChatServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 5280);
		System.out.println("chat server stand-in at " + stub.url());
	}

	/** The BOSH address, as the setting takes it. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/http-bind";
	}

	/** The address the session was opened for; null for an unknown session. */
	public String getJid(String sid) {
		return sessions.get(sid);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element body = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			String sid = body.getAttribute("sid");
			if (sid.isEmpty()) {
				sid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sid, body.getAttribute("from"));
				reply = "<body sid='" + sid + "' wait='" + (body.hasAttribute("wait") ? body.getAttribute("wait") : "60")
						+ "' requests='2' hold='1' ver='1.6' inactivity='60' polling='5' from='" + body.getAttribute("to")
						+ "' xmlns='" + HTTPBIND + "' xmlns:xmpp='urn:xmpp:xbosh' xmpp:version='1.0'/>";
			} else if (sessions.containsKey(sid)) {
				reply = "<body xmlns='" + HTTPBIND + "'/>";
			} else {
				reply = "<body type='terminate' condition='item-not-found' xmlns='" + HTTPBIND + "'/>";
			}
		} catch (Exception e) {
			reply = "<body type='terminate' condition='bad-request' xmlns='" + HTTPBIND + "'/>";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
