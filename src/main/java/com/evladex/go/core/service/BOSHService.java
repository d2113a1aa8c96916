/*
 * Asks the company's chat server, over BOSH, to open a session for the signed-in user and returns
 * what a client needs to attach to it. getBOSHData checks the company's chat setting and builds
 * one session-request body. post sends that body and parses the XML reply into its root element.
 * The reply's sid and wait, with the next request id, make up the returned BOSHModel.
 */
package com.evladex.go.core.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.BOSHModel;
import com.evladex.go.core.domain.model.ChatConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.ServiceRuntimeException;

/**
 * Opens a chat session for the user at the chat server's BOSH address (company chat settings,
 * ConfigWebService.searchChatConfig) with an XEP-0124 session request from the user's address
 * (loginId@domain), for the client to attach to.
 */
@Service
public class BOSHService {

	private static final String HTTPBIND = "http://jabber.org/protocol/httpbind";
	/**
	 * Long-poll wait in seconds asked of the server, and the value used when its reply carries no
	 * wait attribute.
	 */
	private static final int WAIT_SECONDS = 60;
	private static final int TIMEOUT_MILLIS = 10_000;
	/**
	 * One shared generator for every initial request id.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private ConfigWebService configWebService;

	public BOSHModel getBOSHData(SessionUser user) throws IOException {
		ChatConfigModel chat = configWebService.searchChatConfig(user.getCompanyId());
		if (!chat.isChatUse()) {
			throw new ServiceRuntimeException("chat is off for company " + user.getCompanyId());
		}
		String domain = user.getDomainName();
		String jid = user.getLoginId() + "@" + domain;
		// nextInt(1_000_000_000) gives 0 to 999,999,999, so the first rid lies between 1,000,000
		// and 1,000,999,999.
		long rid = 1_000_000L + RANDOM.nextInt(1_000_000_000);
		// Only jid and domain come from user data, so only they go through escape; every other
		// attribute is fixed text.
		String request = "<body content='text/xml; charset=utf-8' from='" + escape(jid) + "' hold='1' rid='" + rid + "' to='" + escape(domain)
				+ "' ver='1.6' wait='" + WAIT_SECONDS + "' xml:lang='en' xmpp:version='1.0' xmlns='" + HTTPBIND + "' xmlns:xmpp='urn:xmpp:xbosh'/>";
		Element body = post(chat.getBoshUrl(), request);
		String sid = body.getAttribute("sid");
		// A reply of type terminate, or one without a sid, means no session was opened; the
		// server's condition attribute goes into the message.
		if ("terminate".equals(body.getAttribute("type")) || StringUtil.isEmpty(sid)) {
			throw new ServiceRuntimeException("chat server refused the session: " + body.getAttribute("condition"));
		}
		BOSHModel model = new BOSHModel();
		model.setBoshUrl(chat.getBoshUrl());
		model.setDomain(domain);
		model.setJid(jid);
		model.setSid(sid);
		// The rid above was used by this request, so the client must continue with the next one: a
		// request sent with 1,234,567 yields 1,234,568.
		model.setRid(rid + 1);
		// The server's wait is used when present; a non-numeric value makes parseInt throw
		// NumberFormatException.
		model.setWait(body.hasAttribute("wait") ? Integer.parseInt(body.getAttribute("wait")) : WAIT_SECONDS);
		return model;
	}

	private static Element post(String boshUrl, String request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(boshUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200, other 2xx codes included, ends as an error.
		if (connection.getResponseCode() != 200) {
			throw new ServiceRuntimeException("chat server answered " + connection.getResponseCode());
		}
		byte[] reply;
		try (InputStream in = connection.getInputStream()) {
			reply = IOUtils.toByteArray(in);
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser reads namespaces and rejects any reply that declares a DOCTYPE; such a
			// reply, like malformed XML, becomes a ServiceRuntimeException.
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new ServiceRuntimeException("chat server reply not understood", e);
		}
	}

	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped twice: a&'b
	 * becomes a&amp;&apos;b. The request's attribute values are single-quoted, which is why
	 * apostrophes are escaped.
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
	}
}
