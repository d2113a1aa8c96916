package com.evladex.go.mail.component;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.MailConfigModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.exception.MailMessageProcessException;
import com.evladex.go.mail.model.StoreConnectModel;

/**
 * Opens a user's mailbox over IMAP on the mail server of the system settings ("mail_host", or the
 * session's mail host, and "imap_port"). The account is the user's address, as UserMailAccountSyncer
 * keeps it on the mail server, and signs in with the password the mail server holds for this
 * program (the system setting "imap_password"), which opens any of its users' mailboxes.
 */
@Component
public class MailStoreConnector {

	private static final String TIMEOUT_MILLIS = "10000";
	private static final String IMAP_PASSWORD = "imap_password";

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private ConfigProvider configProvider;

	public TMailStore connect(StoreConnectModel model) {
		MailConfigModel config = configWebService.getMailconfig();
		Properties properties = new Properties();
		properties.put("mail.imap.connectiontimeout", TIMEOUT_MILLIS);
		properties.put("mail.imap.timeout", TIMEOUT_MILLIS);
		String email = model.getEmail().trim().toLowerCase();
		try {
			Store store = Session.getInstance(properties).getStore("imap");
			store.connect(StringUtil.nvl(model.getMailHost(), config.getMailHost()), config.getImapPort(), email, configProvider.getServiceConfig(IMAP_PASSWORD));
			return new TMailStore(store, email);
		} catch (MessagingException e) {
			throw new MailMessageProcessException("the mailbox of " + email + " is not reached: " + e.getMessage(), e);
		}
	}

	/** Runs the work on the opened mailbox and closes it. */
	public <T> T run(StoreConnectModel model, StoreWork<T> work) {
		try (TMailStore store = connect(model)) {
			return work.run(store);
		} catch (MessagingException | IOException e) {
			throw new MailMessageProcessException("the mail server failed: " + e.getMessage(), e);
		}
	}

	public interface StoreWork<T> {
		T run(TMailStore store) throws MessagingException, IOException;
	}
}
