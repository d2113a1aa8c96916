/*
 * Copies new mail from a user's external POP3 accounts into his own mailbox. The work happens in
 * fetch, which first turns the account's newline-joined uidls into a set. It then opens the POP3
 * inbox read-write and copies through MailMessageService each message whose UID is not yet in the
 * set. Whether the run ends normally or with a MessagingException, the set, the count for this
 * run, the time and a status are written back to the account row. list, order and download lead
 * into fetch, and reset clears the same fields.
 */
package com.evladex.go.mail.service;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.WcfPop3;
import com.evladex.go.mail.model.MailPop3DownloadModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.WcfPop3Repository;
import com.sun.mail.pop3.POP3Folder;

import lombok.extern.slf4j.Slf4j;

/**
 * Fetches the mail of a user's external POP3 accounts into his mailbox: the messages not fetched
 * before (by their UIDL), left on the external server or taken off it as the account says.
 */
@Slf4j
@Service
public class MailPop3WebService {

	/**
	 * The connect and read timeouts that connect gives JavaMail, in milliseconds; Properties
	 * values here are strings.
	 */
	private static final String TIMEOUT_MILLIS = "10000";

	@Autowired
	private WcfPop3Repository repository;

	@Autowired
	private UserService userService;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	/** The accounts with their last fetch. */
	public List<MailPop3DownloadModel> list(Long userId) {
		// Rows come in id order, and each is copied into a model by matching property names;
		// properties without a counterpart are skipped.
		return repository.findByUserIdOrderById(userId).stream().map(account -> {
			MailPop3DownloadModel model = new MailPop3DownloadModel();
			BeanUtils.copyProperties(account, model);
			return model;
		}).collect(Collectors.toList());
	}

	/** Fetches the account's new mail now. */
	public void order(Long userId, String pop3Host, String pop3Id) {
		// The mail goes into the user's own store, which is addressed by the email that
		// UserService holds for him.
		fetch(getAccount(userId, pop3Host, pop3Id), new StoreConnectModel(userService.get(userId).getEmail()));
	}

	/** Fetches the new mail of every account. */
	public void download(Long userId, StoreConnectModel model) {
		// Accounts are fetched one after another into the same store; fetch records a
		// MessagingException in that account's status, so the remaining accounts still run.
		repository.findByUserIdOrderById(userId).forEach(account -> fetch(account, model));
	}

	/** Forgets what was fetched: the next fetch takes every message the external server holds. */
	public void reset(Long userId, String pop3Host, String pop3Id) {
		WcfPop3 account = getAccount(userId, pop3Host, pop3Id);
		// With uidls cleared, fetch starts from an empty set, so every message still on the
		// external server counts as new and is copied again.
		account.setUidls(null);
		account.setDownloadCount(0);
		account.setStatus(null);
		repository.save(account);
	}

	public WcfPop3 getAccount(Long userId, String pop3Host, String pop3Id) {
		// The account must match user, host and login id together; a miss raises
		// NotFoundException.
		WcfPop3 account = repository.findFirstByUserIdAndPop3HostAndPop3Id(userId, pop3Host, pop3Id);
		if (account == null) {
			throw new NotFoundException("no external account " + pop3Id + " on " + pop3Host);
		}
		return account;
	}

	/** Signs in to the account's server (MessagingException when it refuses); closed by the caller. */
	public Store connect(WcfPop3 account) throws MessagingException {
		Properties properties = new Properties();
		properties.put("mail.pop3.connectiontimeout", TIMEOUT_MILLIS);
		properties.put("mail.pop3.timeout", TIMEOUT_MILLIS);
		// The store is pop3s when the account asks for SSL and plain pop3 otherwise, on a new
		// Session that carries only the two timeouts.
		Store store = Session.getInstance(properties).getStore(account.isPop3Ssl() ? "pop3s" : "pop3");
		store.connect(account.getPop3Host(), account.getPop3Port(), account.getPop3Id(), account.getPop3Pw());
		return store;
	}

	private void fetch(WcfPop3 account, StoreConnectModel model) {
		// A null uidls becomes empty text, and splitting empty text yields one empty string, which
		// the next line removes; the LinkedHashSet keeps the saved order and drops repeats, e.g.
		// "a\nb\na" gives {a, b}.
		Set<String> fetched = new LinkedHashSet<>(Arrays.asList(StringUtils.defaultString(account.getUidls()).split("\n")));
		fetched.remove("");
		int count = 0;
		// Try-with-resources closes the mail store before the POP3 store, and a MessagingException
		// from either connect lands in the catch below.
		try (Store pop3 = connect(account); TMailStore store = connector.connect(model)) {
			// The pop3 and pop3s stores hand out a POP3Folder, whose getUID returns the server's
			// UIDL for a message.
			POP3Folder inbox = (POP3Folder) pop3.getFolder("INBOX");
			// READ_WRITE is needed for the DELETED flags that the loop sets.
			inbox.open(Folder.READ_WRITE);
			try {
				for (Message message : inbox.getMessages()) {
					String uid = inbox.getUID(message);
					if (!fetched.contains(uid)) {
						// The copy constructor reads the whole message from the POP3 server while
						// the folder is still open. The copy goes to the account's pop3Folder,
						// with TMailStore.INBOX as the fallback given to nvl.
						messageService.uploadMessage(store, StringUtil.nvl(account.getPop3Folder(), TMailStore.INBOX), new TMailMessage(new MimeMessage((MimeMessage) message)));
						// A UID joins the set only after its upload. If a later upload throws, the
						// loop ends, but the UIDs added so far are still saved below, so those
						// messages are not copied twice.
						fetched.add(uid);
						count++;
						// When leaveOnServer is false the message is marked DELETED, and the mark
						// takes effect when the folder closes with expunge true.
						message.setFlag(Flag.DELETED, !account.isLeaveOnServer());
					}
				}
			} finally {
				// Runs even when an upload fails, so the messages already marked are still removed
				// from the external server.
				inbox.close(!account.isLeaveOnServer());
			}
			account.setStatus("success");
		} catch (MessagingException e) {
			log.warn("external mail of {} on {} not fetched", account.getPop3Id(), account.getPop3Host(), e);
			account.setStatus("error: " + e.getMessage());
		}
		// Reached on success and after a MessagingException alike; downloadCount is the number
		// copied in this run, not a running total.
		account.setUidls(String.join("\n", fetched));
		account.setDownloadCount(count);
		account.setLastDownload(new Date());
		repository.save(account);
	}
}
