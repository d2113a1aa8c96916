package com.evladex.go.core.component;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Sends the system's own mails (OTP codes, reset links) over SMTP to the mail server the system
 * settings name: "mail_host" (default localhost) and "smtp_port" (default 25); the sender is
 * "mail_sender", default no-reply at the default domain.
 */
@Component
public class SystemMailSender {

	private static final int TIMEOUT_MILLIS = 10_000;

	@Autowired
	private ConfigProvider configProvider;

	public void send(String to, String subject, String text) throws MessagingException {
		MimeMessage message = createMessage();
		message.setFrom(new InternetAddress(getSender()));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
		message.setSubject(subject, "UTF-8");
		message.setText(text, "UTF-8");
		send(message);
	}

	/** A new message on a session of the settings' mail server, for send(MimeMessage). */
	public MimeMessage createMessage() {
		return new MimeMessage(session());
	}

	/** A copy of the message on a session of the settings' mail server; it keeps its Message-ID when sent. */
	public MimeMessage copyMessage(MimeMessage source) throws MessagingException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		source.writeTo(bytes);
		return new MimeMessage(session(), new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			protected void updateMessageID() {
				// the source's stays
			}
		};
	}

	private Session session() {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", StringUtil.nvl(configProvider.getServiceConfig("mail_host"), "localhost"));
		properties.put("mail.smtp.port", StringUtil.nvl(configProvider.getServiceConfig("smtp_port"), "25"));
		properties.put("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT_MILLIS));
		properties.put("mail.smtp.timeout", String.valueOf(TIMEOUT_MILLIS));
		return Session.getInstance(properties);
	}

	/** Sends a message made by createMessage(), dated now. */
	public void send(MimeMessage message) throws MessagingException {
		message.setSentDate(new Date());
		Transport.send(message);
	}

	/** Sends a message made by createMessage(), dated now, to the recipients given (not its headers'). */
	public void send(MimeMessage message, Address[] recipients) throws MessagingException {
		message.setSentDate(new Date());
		Transport.send(message, recipients);
	}

	private String getSender() {
		String sender = configProvider.getServiceConfig("mail_sender");
		if (StringUtil.isNotEmpty(sender)) {
			return sender;
		}
		String domain = configProvider.getDefaultDomain();
		return "no-reply@" + (StringUtil.isEmpty(domain) ? "localhost" : domain);
	}
}
