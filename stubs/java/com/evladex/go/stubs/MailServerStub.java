package com.evladex.go.stubs;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail server for tries: GreenMail (com.icegreen:greenmail) with SMTP on the first port
 * (default 2525; the program's system settings "mail_host" and "smtp_port" point at it) and IMAP
 * on the second (default 3143, each recipient signs in with its address as name and password).
 * It prints every mail it receives. Start it with the test class path, e.g.
 * {@code java -cp "$(cat /tmp/cp.txt)" stubs/java/com/evladex/go/stubs/MailServerStub.java [smtpPort] [imapPort]}.
 */
public class MailServerStub {

	public static void main(String[] args) throws Exception {
		int smtp = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
		int imap = args.length > 1 ? Integer.parseInt(args[1]) : 3143;
		GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "0.0.0.0", "smtp"), new ServerSetup(imap, "0.0.0.0", "imap")});
		mail.start();
		System.out.println("mail server stand-in: SMTP on " + smtp + ", IMAP on " + imap);
		for (int seen = 0; ; ) {
			mail.waitForIncomingEmail(60_000, seen + 1);
			MimeMessage[] received = mail.getReceivedMessages();
			for (; seen < received.length; seen++) {
				System.out.println("---- to " + GreenMailUtil.getAddressList(received[seen].getAllRecipients()) + ": " + received[seen].getSubject());
				System.out.println(GreenMailUtil.getBody(received[seen]));
			}
		}
	}
}
