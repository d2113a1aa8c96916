/*
 * Runs an in-process GreenMail SMTP server on a free port and points the server's mail host and
 * port settings at it, removing those settings when the class ends. Each test counts the messages
 * already received before acting, and mailTo waits for the next one and returns its text, so mail
 * from earlier tests does not disturb the checks. The flows covered are the masked address hint,
 * mailing a temporary password to a confirmed address that matches, and confirming an address
 * through a one-time link.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * A forgotten password's temporary one goes to the user's confirmed external address, which the
 * user confirms through a mailed link; the mail server is GreenMail, in process.
 */
public class ExternalEmailTest {

	private static GreenMail mail;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// A dynamic port avoids clashing with anything already bound to the standard SMTP port.
		mail = new GreenMail(ServerSetup.SMTP.dynamicPort());
		mail.start();
		// MERGE ... KEY (name) inserts the row or replaces an existing one, so the setting takes
		// effect even if a row by that name is already present.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_host', '127.0.0.1')");
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('smtp_port', '" + mail.getSmtp().getPort() + "')");
	}

	@AfterClass
	public static void stop() throws Exception {
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port')");
		mail.stop();
	}

	private static Http signIn(String user, String password) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/** The text of the mail received after the first before ones, sent to the address. */
	private static String mailTo(int before, String address) throws Exception {
		// Waits up to ten seconds for at least before + 1 messages, then takes the one at index
		// before; e.g. with 2 earlier messages it returns the third, and checks that its first
		// recipient is the address given.
		assertTrue(mail.waitForIncomingEmail(10_000, before + 1));
		MimeMessage message = mail.getReceivedMessages()[before];
		assertEquals(address, message.getAllRecipients()[0].toString());
		return GreenMailUtil.getBody(message);
	}

	@Test
	public void temporaryPasswordIsMailedToTheConfirmedExternalAddress() throws Exception {
		Http anonymous = new Http();
		Reply hint = anonymous.get(GoServer.userUrl("/api/email/hint?userAccount=gina"));
		// The hint is the account's address with most characters masked, sent back as the plain
		// body.
		assertEquals("gi******@m***********.org", hint.body);

		int before = mail.getReceivedMessages().length;
		// The address is given with capitals but the mail goes to the lowercase form, so the match
		// ignores case.
		Reply sent = anonymous.get(GoServer.userUrl("/api/email/password?userAccount=gina&externalEmail=Gina.Ryu@mail.example.org"));
		assertEquals(sent.body, 200, sent.status);
		String text = mailTo(before, "gina.ryu@mail.example.org");
		// Captures the 12 non-space characters after "account gina:" as the temporary password.
		Matcher password = Pattern.compile("account gina:\\s+(\\S{12})\\s").matcher(text);
		assertTrue(text, password.find());

		// the temporary password signs in and must be replaced; the old one no longer does
		Reply login = new Http().post(GoServer.userUrl("/api/login"), "{\"username\":\"gina\",\"password\":\"" + password.group(1) + "\",\"companyId\":1}");
		assertEquals(200, login.status);
		assertTrue(login.body, login.body.contains("\"passwordInitRequired\":true"));
		// Once the temporary password is issued, the old password is refused with 401.
		assertEquals(401, new Http().post(GoServer.userUrl("/api/login"), "{\"username\":\"gina\",\"password\":\"gina-pass-1\",\"companyId\":1}").status);
	}

	@Test
	public void noMailWithoutAConfirmedMatchingAddress() throws Exception {
		Http anonymous = new Http();
		int before = mail.getReceivedMessages().length;
		Reply wrong = anonymous.get(GoServer.userUrl("/api/email/password?userAccount=gina&externalEmail=someone@mail.example.org"));
		// A mismatching address is refused with 400, and the body says it does not match.
		assertEquals(400, wrong.status);
		assertTrue(wrong.body, wrong.body.contains("does not match"));
		// bob has no external address, nobody has the account "nobody"
		assertEquals(404, anonymous.get(GoServer.userUrl("/api/email/password?userAccount=bob&externalEmail=bob@example.com")).status);
		// An unknown account's hint is an empty body rather than an error status.
		assertEquals("", anonymous.get(GoServer.userUrl("/api/email/hint?userAccount=nobody")).body);
		// No message went out in any of the refused cases above.
		assertEquals(before, mail.getReceivedMessages().length);
		// Bob has no external address, so issuing a confirmation for him answers 404.
		assertEquals(404, signIn("bob", "bob-pass-1").get(GoServer.userUrl("/api/email/issue")).status);
	}

	@Test
	public void confirmationMailLinkConfirmsTheAddress() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		// not confirmed yet: no hint
		assertEquals("", new Http().get(GoServer.userUrl("/api/email/hint?userAccount=alice")).body);
		int before = mail.getReceivedMessages().length;
		assertEquals(200, alice.get(GoServer.userUrl("/api/email/issue")).status);
		// Issuing sends a link to alice's external address; the regex captures the
		// /go/email/confirm/ path with its 32 hex characters.
		Matcher link = Pattern.compile("http://\\S+(/go/email/confirm/[0-9a-f]{32})").matcher(mailTo(before, "alice.kim@mail.example.org"));
		assertTrue(link.find());

		// the link works once, for the user it was sent to
		Reply other = signIn("bob", "bob-pass-1").get(GoServer.userUrl(link.group(1).substring(3)));
		assertTrue(other.location, other.location.endsWith("/go/error/external_email_error_auth"));
		// The owner's first use redirects to her profile, and a second use of the same link goes
		// to the error page.
		Reply confirmed = alice.get(GoServer.userUrl(link.group(1).substring(3)));
		assertEquals(302, confirmed.status);
		assertTrue(confirmed.location, confirmed.location.endsWith("/go/app/my/profile"));
		Reply again = alice.get(GoServer.userUrl(link.group(1).substring(3)));
		assertTrue(again.location.endsWith("/go/error/external_email_error_auth"));
		Reply page = alice.get(GoServer.userUrl("/error/external_email_error_auth"));
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("not valid or has expired"));

		// Once confirmed, the hint is given and begins with the address's first characters, and
		// issuing again is refused with 400.
		assertTrue(new Http().get(GoServer.userUrl("/api/email/hint?userAccount=alice")).body.startsWith("al"));
		assertEquals(400, alice.get(GoServer.userUrl("/api/email/issue")).status);
	}
}
