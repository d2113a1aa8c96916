// Stand-in, not the real service: the mail server, GreenMail (SMTP and IMAP) started for tries. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in for the mail server the program sends its own mails to (OTP codes, reset links):
 * GreenMail with SMTP and IMAP (system settings "mail_host", default localhost, "smtp_port",
 * default 25, and "imap_port", default 143). It keeps every mail it takes in a mailbox per
 * address; read a mailbox over IMAP with the address as user and password. As the mail server of
 * the users' mailboxes, it trusts the program's sign-in: a mailbox is made at its first mail or
 * sign-in (the accounts themselves are kept on the mail admin side). Needs the GreenMail jar
 * (the test classpath); start it with
 * {@code java -cp <test classpath> stubs/java/com/evladex/go/stubs/MailServerStub.java [smtpPort] [imapPort]}.
 */
public final class MailServerStub {

	private MailServerStub() {
	}

	public static GreenMail start(int smtpPort, int imapPort) {
		GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(imapPort, "localhost", ServerSetup.PROTOCOL_IMAP)});
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		return mail;
	}

	public static void main(String[] args) {
		GreenMail mail = start(args.length > 0 ? Integer.parseInt(args[0]) : 25, args.length > 1 ? Integer.parseInt(args[1]) : 143);
		System.out.println("Mail server stand-in: SMTP on " + mail.getSmtp().getPort() + ", IMAP on " + mail.getImap().getPort());
	}
}
