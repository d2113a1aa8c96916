// Stand-in, not the real service: the mail server, GreenMail (SMTP, IMAP and POP3) started for tries. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.mail.MailAddress;
import com.icegreen.greenmail.mail.MovingMessage;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in for the mail server the program sends its own mails to (OTP codes, reset links):
 * GreenMail with SMTP, IMAP and POP3 (system settings "mail_host", default localhost, "smtp_port",
 * default 25, and "imap_port", default 143; POP3 on 110, for external accounts). It keeps every
 * mail it takes in a mailbox per address; read a mailbox over IMAP or POP3 with the address as
 * user and any password. As the mail server of the users' mailboxes, it trusts the program's sign-in:
 * a mailbox is made at its first mail or sign-in (the accounts themselves are kept on the mail
 * admin side). At each delivery it applies the recipient's rules, as the mail admin side (at
 * rulesUrl, default http://localhost:18110) holds them: forwarding ("forwards": from, to;
 * "keep": whether the mailbox keeps its copy), the auto-reply ("reply": autoReplyUse, startDate,
 * endDate, subject, contents) and filters ("filters": fromAddress, subject, targetFolder). Needs
 * the GreenMail jar (the test classpath); start it with
 * {@code java -cp <test classpath> stubs/java/com/evladex/go/stubs/MailServerStub.java [smtpPort] [imapPort] [pop3Port] [rulesUrl]}.
 */
public final class MailServerStub {

	private static final ObjectMapper JSON = new ObjectMapper();

	private MailServerStub() {
	}

	/** SMTP and IMAP on the ports, POP3 on any free one, no rules. */
	public static GreenMail start(int smtpPort, int imapPort) {
		return start(smtpPort, imapPort, 0, null);
	}

	public static GreenMail start(int smtpPort, int imapPort, int pop3Port, String rulesUrl) {
		GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(imapPort, "localhost", ServerSetup.PROTOCOL_IMAP), new ServerSetup(pop3Port, "localhost", ServerSetup.PROTOCOL_POP3)});
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		if (rulesUrl != null) {
			MessageDeliveryHandler plain = mail.getUserManager().getMessageDeliveryHandler();
			ImapHostManager folders = mail.getManagers().getImapHostManager();
			mail.getUserManager().setMessageDeliveryHandler((moving, to) -> deliver(plain, folders, rulesUrl, moving, to));
		}
		return mail;
	}

	/** Applies the recipient's rules; the user whose INBOX then takes the message (one that drops it when it went elsewhere). */
	private static GreenMailUser deliver(MessageDeliveryHandler plain, ImapHostManager folders, String rulesUrl, MovingMessage moving, MailAddress to)
			throws MessagingException, UserException {
		GreenMailUser user = plain.handle(moving, to);
		JsonNode rules = rules(rulesUrl, to.getEmail());
		if (rules == null) {
			return user;
		}
		MimeMessage message = moving.getMessage();
		String sender = message.getFrom() == null ? "" : ((InternetAddress) message.getFrom()[0]).getAddress().toLowerCase();
		String subject = message.getSubject() == null ? "" : message.getSubject();
		String forwardedFor = String.valueOf(message.getHeader("X-Forwarded-For", ","));
		for (JsonNode forward : rules.path("forwards")) {
			if (sender.contains(forward.path("from").asText().toLowerCase()) && !forwardedFor.contains(to.getEmail())) {
				MimeMessage copy = new MimeMessage(message);
				copy.addHeader("X-Forwarded-For", to.getEmail());
				plain.handle(moving, new MailAddress(forward.path("to").asText())).deliver(copy);
			}
		}
		JsonNode reply = rules.path("reply");
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		if (reply.path("autoReplyUse").asBoolean() && message.getHeader("Auto-Submitted") == null && !sender.isEmpty() && !sender.equals(to.getEmail())
				&& today.compareTo(reply.path("startDate").asText("")) >= 0 && (reply.path("endDate").asText("").isEmpty() || today.compareTo(reply.path("endDate").asText()) <= 0)) {
			MimeMessage answer = new MimeMessage(Session.getInstance(new Properties()));
			answer.setFrom(new InternetAddress(to.getEmail()));
			answer.setRecipients(RecipientType.TO, sender);
			answer.setSubject(reply.path("subject").asText("").isEmpty() ? "Re: " + subject : reply.path("subject").asText(), "UTF-8");
			answer.setText(reply.path("contents").asText(""), "UTF-8", "html");
			answer.setHeader("Auto-Submitted", "auto-replied");
			if (message.getMessageID() != null) {
				answer.setHeader("In-Reply-To", message.getMessageID());
			}
			answer.saveChanges();
			plain.handle(moving, new MailAddress(sender)).deliver(answer);
		}
		for (JsonNode filter : rules.path("filters")) {
			if (sender.contains(filter.path("fromAddress").asText("").toLowerCase()) && subject.toLowerCase().contains(filter.path("subject").asText("").toLowerCase())
					&& !"INBOX".equalsIgnoreCase(filter.path("targetFolder").asText("INBOX"))) {
				try {
					MailFolder folder = folders.getFolder(user, filter.path("targetFolder").asText());
					(folder != null ? folder : folders.createMailbox(user, filter.path("targetFolder").asText())).store(message);
				} catch (Exception e) {
					throw new MessagingException("not filed: " + e.getMessage(), e);
				}
				return dropping(user);
			}
		}
		return rules.path("keep").asBoolean(true) ? user : dropping(user);
	}

	/** The user, taking no message into his INBOX. */
	private static GreenMailUser dropping(GreenMailUser user) {
		return (GreenMailUser) Proxy.newProxyInstance(GreenMailUser.class.getClassLoader(), new Class<?>[] {GreenMailUser.class},
				(proxy, method, args) -> "deliver".equals(method.getName()) ? null : method.invoke(user, args));
	}

	/** The address's rules on the mail admin side, or null for none (or none reached). */
	private static JsonNode rules(String rulesUrl, String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(rulesUrl + "/v1/rules/" + address.toLowerCase()).openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return JSON.readTree(in);
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static void main(String[] args) {
		GreenMail mail = start(args.length > 0 ? Integer.parseInt(args[0]) : 25, args.length > 1 ? Integer.parseInt(args[1]) : 143,
				args.length > 2 ? Integer.parseInt(args[2]) : 110, args.length > 3 ? args[3] : "http://localhost:18110");
		System.out.println("Mail server stand-in: SMTP on " + mail.getSmtp().getPort() + ", IMAP on " + mail.getImap().getPort() + ", POP3 on "
				+ mail.getPop3().getPort());
	}
}
