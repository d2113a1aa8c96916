package com.evladex.go.mail;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import com.evladex.go.common.exception.NotFoundException;
import com.sun.mail.imap.IMAPFolder;

/** A user's mailbox, open over IMAP (MailStoreConnector opens it); closed after use. */
public class TMailStore implements Closeable {

	public static final String INBOX = "INBOX";
	public static final String SENT = "Sent";
	public static final String DRAFTS = "Drafts";
	public static final String TRASH = "Trash";
	public static final String SPAM = "Spam";
	/** The folders every mailbox has; they are made at their first use. */
	public static final List<String> DEFAULT_FOLDERS = Arrays.asList(INBOX, SENT, DRAFTS, TRASH, SPAM);

	private final Store store;
	private final String email;

	public TMailStore(Store store, String email) {
		this.store = store;
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/** The folder of the name ("Inbox" in any case is the INBOX); a default folder is made when missing. */
	public IMAPFolder getFolder(String name) throws MessagingException {
		IMAPFolder folder = (IMAPFolder) store.getFolder(INBOX.equalsIgnoreCase(name) ? INBOX : name);
		if (DEFAULT_FOLDERS.contains(folder.getFullName()) && !folder.exists()) {
			folder.create(Folder.HOLDS_MESSAGES);
		}
		return folder;
	}

	/** The folder opened; NotFoundException when there is none of the name. */
	public IMAPFolder open(String name, int mode) throws MessagingException {
		IMAPFolder folder = getFolder(name);
		if (!folder.exists()) {
			throw new NotFoundException("no mail folder " + name);
		}
		folder.open(mode);
		return folder;
	}

	/** Every folder: the default ones first, then the user's. */
	public List<IMAPFolder> getFolders() throws MessagingException {
		List<IMAPFolder> folders = new ArrayList<>();
		for (String name : DEFAULT_FOLDERS) {
			folders.add(getFolder(name));
		}
		for (Folder folder : store.getDefaultFolder().list("*")) {
			if (!DEFAULT_FOLDERS.contains(folder.getFullName())) {
				folders.add((IMAPFolder) folder);
			}
		}
		return folders;
	}

	/** The message of the uid in the open folder; NotFoundException when there is none. */
	public MimeMessage getMessage(IMAPFolder folder, long uid) throws MessagingException {
		Message message = folder.getMessageByUID(uid);
		if (message == null) {
			throw new NotFoundException("no message " + uid + " in " + folder.getFullName());
		}
		return (MimeMessage) message;
	}

	@Override
	public void close() {
		try {
			store.close();
		} catch (MessagingException e) {
			// the connection is gone already
		}
	}
}
