/*
 * Drives the client mail-send resource end to end against an in-process GreenMail SMTP server. The
 * class setup starts the Go server and GreenMail, and points the server's mail_host and smtp_port
 * configs at GreenMail. It then registers one client with the mail scope, and both tests share its
 * credentials. Each test builds a multipart POST by hand through send, then checks either the
 * delivered MIME message or the refusal statuses. The teardown removes the two configs and stops
 * GreenMail, so later classes on the same server send no mail there.
 */
package com.evladex.go.core.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients.Answer;
import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * An OAuth client sends a mail for a user of its site with its client token; the mail server is
 * GreenMail, in process.
 */
public class OAuthClientMailTest {

	/**
	 * Path under the user-side base URL that GoServer.userUrl prefixes.
	 */
	private static final String SEND = "/oauth/client/rs/mail/send";

	private static GreenMail mailServer;

	/**
	 * {clientId, clientSecret} from OAuthClients.register, set once in start and used by both
	 * tests to ask for fresh client tokens.
	 */
	private static String[] client;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		mailServer = MailServerStub.start(0, 0);
		// MERGE ... KEY (name) inserts the row or replaces it by name, so setup works whether or
		// not an earlier run left the config behind.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_host', 'localhost')");
		// The port is read from the running GreenMail, not fixed, so the config always names the
		// port it actually bound.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('smtp_port', '" + mailServer.getSmtp().getPort() + "')");
		client = OAuthClients.register("Mail Sender", "mail");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removes both mail configs so other test classes using the same server no longer deliver
		// to this GreenMail.
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port')");
		mailServer.stop();
	}

	/** A multipart POST of the fields and one text file "attaches" with the bearer token. */
	private static Answer send(String token, String... fields) throws Exception {
		// Opened directly rather than through OAuthClients.call, because that helper sends only
		// JSON or form bodies and this resource needs multipart.
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.userUrl(SEND)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		// The boundary XyZ must match every delimiter line written below: each part opens with
		// --XyZ and the body closes with --XyZ--.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		StringBuilder body = new StringBuilder();
		// fields is read as name/value pairs, so ("sender","a@x","to","b@y") gives two form-data
		// parts, and an odd count throws ArrayIndexOutOfBoundsException at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		// The attachment part is always added, even in the refusal tests, so those requests differ
		// from a good one only in token or sender.
		body.append("--XyZ\r\nContent-Disposition: form-data; name=\"attaches\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n")
				.append("attached notes\r\n--XyZ--\r\n");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws from getInputStream on a status of 400 or more, so such bodies
		// are read from the error stream instead.
		int status = connection.getResponseCode();
		return new Answer(status, IOUtils.toString(status >= 400 ? connection.getErrorStream() : connection.getInputStream(), "UTF-8"));
	}

	@Test
	public void theClientSendsAMailWithAFileFromItsUser() throws Exception {
		Answer sent = send(OAuthClients.clientToken(client), "sender", "alice@example.com", "to", "carol@partner.example.net",
				"cc", "bob@example.com", "subject", "Quarterly plan", "contents", "<p>See the plan.</p>");
		assertEquals(sent.body, 200, sent.status);
		assertEquals("false", OAuthClients.field(sent.body, "sendError"));

		// Waits up to ten seconds for two deliveries, because GreenMail stores one copy for the to
		// address and one for the cc address.
		assertTrue(mailServer.waitForIncomingEmail(10_000, 2));
		// Takes the copy delivered to the partner domain; the other copy belongs to the cc domain.
		MimeMessage mail = mailServer.getReceivedMessagesForDomain("partner.example.net")[0];
		assertEquals(OAuthClients.field(sent.body, "messageId"), mail.getMessageID());
		// The request gave only an address, yet the From header must carry the sending user's
		// display name as well.
		assertEquals("Alice Kim <alice@example.com>", mail.getFrom()[0].toString());
		assertEquals("Quarterly plan", mail.getSubject());
		// Asks for a read receipt to the sender's own address.
		assertEquals("alice@example.com", mail.getHeader("Disposition-Notification-To")[0]);
		// The HTML contents come first and the uploaded file second, each as its own body part.
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
		assertEquals("attached notes", GreenMailUtil.getBody(parts.getBodyPart(1)));
		// Empties GreenMail so this test's two messages do not stay in the mailboxes for later
		// reads.
		mailServer.purgeEmailFromAllMailboxes();
	}

	@Test
	public void noTokenAForgedOneAndASenderOfAnotherSiteSendNothing() throws Exception {
		String token = OAuthClients.clientToken(client);
		// A baseline count rather than zero, because JUnit does not fix the order of the tests and
		// the other one may have delivered first.
		int before = mailServer.getReceivedMessages().length;
		// No Authorization header at all yields 401.
		assertEquals(401, send(null, "sender", "alice@example.com", "to", "carol@partner.example.net", "subject", "x").status);
		// tamper changes the second-to-last character of the token, so its signature no longer
		// matches and the server answers 401.
		assertEquals(401, send(OAuthClients.tamper(token), "sender", "alice@example.com", "to", "carol@partner.example.net", "subject", "x").status);
		// erin is of company 200, the client of company 1; nobody has the address
		assertEquals(403, send(token, "sender", "erin@other.example.org", "to", "carol@partner.example.net", "subject", "x").status);
		// An address no user has yields 404 rather than 403.
		assertEquals(404, send(token, "sender", "nobody@example.com", "to", "carol@partner.example.net", "subject", "x").status);
		// None of the four refused requests may have delivered anything.
		assertEquals(before, mailServer.getReceivedMessages().length);
	}
}
