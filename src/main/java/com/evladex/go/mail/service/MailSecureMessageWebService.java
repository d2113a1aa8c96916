/*
 * Sends mail behind a password. lock stores the hex SHA-256 of the password in a header of the
 * outgoing message and fixes its Message-ID. It then builds a notice for the same recipients, with
 * a form that posts the password to a read link carrying an encrypted param. readMessage opens the
 * owner's store, finds the message by Message-ID in the named folder, compares the hash of the
 * posted password with the header, and returns the message as a MailMessageBean. The two
 * attachment downloads pass straight to MailAttachWebService with the owner's store. owner is the
 * lookup that readMessage and both downloads share.
 */
package com.evladex.go.mail.service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.search.MessageIDTerm;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.model.MailAttachBasicModel;
import com.evladex.go.mail.model.MailMessageBean;
import com.evladex.go.mail.model.MailSecureMessageReadCondModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.sun.mail.imap.IMAPFolder;

/**
 * Password-protected mail. Its recipients get a notice with a link (the sender, folder and
 * Message-ID, encrypted as SecureMailController reads them); the message itself stays in the
 * sender's Sent, holding the password's SHA-256, and opens there only with the password.
 */
@Service
public class MailSecureMessageWebService {

	/**
	 * readMessage compares the posted password against the hex SHA-256 held in this header, and a
	 * message without the header ends in MAIL_PROCESS_FAIL.
	 */
	private static final String SECURE_HEADER = "X-Secure-Password";
	/** The key SecureMailController decrypts the link's param with. */
	private static final String LINK_KEY = "<AES_SECRET_KEY>";

	@Autowired
	private UserService userService;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailAttachWebService attachWebService;

	@Autowired
	private SystemMailSender mailSender;

	/** Locks the message (to be kept in Sent) with the password; the notice that goes to its recipients instead. */
	public MimeMessage lock(User user, MimeMessage message, String password, String hostUrl) throws MessagingException, IOException {
		// Only the hash is stored on the message. sha256Hex gives 64 lowercase hex characters,
		// which readMessage compares as text.
		message.setHeader(SECURE_HEADER, DigestUtils.sha256Hex(password));
		message.setSentDate(new Date());
		// saveChanges updates the headers, Message-ID among them, and the link on the next line is
		// built from that Message-ID.
		message.saveChanges();
		// The link names TMailStore.SENT, so readMessage finds the message only if it is kept
		// there under this same Message-ID.
		String link = hostUrl + "/app/mail/secure/message/read?param=" + param(user.getId(), TMailStore.SENT, message.getMessageID());
		MimeMessage notice = mailSender.createMessage();
		// The notice goes from the first From address to the locked message's To, Cc and Bcc
		// lists, under the same subject.
		notice.setFrom(message.getFrom()[0]);
		notice.setRecipients(RecipientType.TO, message.getRecipients(RecipientType.TO));
		notice.setRecipients(RecipientType.CC, message.getRecipients(RecipientType.CC));
		notice.setRecipients(RecipientType.BCC, message.getRecipients(RecipientType.BCC));
		notice.setSubject(message.getSubject(), "UTF-8");
		// The user's name and the link are HTML-escaped before they go into the markup, and the
		// form posts the typed password to the link.
		notice.setText("<p>" + StringEscapeUtils.escapeHtml(user.getName()) + " sent you a password-protected message.</p><form method=\"post\" action=\""
				+ StringEscapeUtils.escapeHtml(link) + "\"><input type=\"password\" name=\"password\"><button type=\"submit\">Open</button></form>", "UTF-8", "html");
		return notice;
	}

	private static String param(Long userId, String folderName, String messageId) throws UnsupportedEncodingException {
		try {
			// The plain text has the form
			// userseq:<id>;folder:<TMailStore.SENT>;msgid:<Message-ID>. It is AES-encrypted under
			// LINK_KEY and then URL-encoded as UTF-8 so it can stand as a query value.
			return URLEncoder.encode(SecureUtil.encrypt("AES", LINK_KEY, "userseq:" + userId + ";folder:" + folderName + ";msgid:" + messageId), "UTF-8");
		} catch (GeneralSecurityException e) {
			// GeneralSecurityException is wrapped as unchecked, so callers declare only the
			// encoding exception.
			throw new IllegalStateException(e);
		}
	}

	/** The message, when the password is its own (BadRequestException otherwise). */
	public MailMessageBean readMessage(MailSecureMessageReadCondModel cond) {
		// connector.run opens the store of the owner named by mailUserSeq, hands it to the lambda
		// and returns the lambda's result.
		return connector.run(owner(cond.getMailUserSeq()), store -> {
			IMAPFolder folder = store.open(cond.getFolderName(), Folder.READ_ONLY);
			try {
				Message[] found = folder.search(new MessageIDTerm(cond.getMessageId()));
				// Only the first match is used. No match and a match without the header both
				// become null here and end in MAIL_PROCESS_FAIL.
				String[] hash = found.length == 0 ? null : found[0].getHeader(SECURE_HEADER);
				if (hash == null) {
					throw new BadRequestException(ExceptionMessageKey.MAIL_PROCESS_FAIL);
				}
				// Only the first header value is compared. String.valueOf keeps a null password
				// from throwing by hashing the four letters null instead.
				if (!hash[0].equals(DigestUtils.sha256Hex(String.valueOf(cond.getPassword())))) {
					throw new BadRequestException(ExceptionMessageKey.MAIL_SECURE_PASSWORD_WRONG);
				}
				MimeMessage message = (MimeMessage) found[0];
				TMailMessage mail = new TMailMessage(message);
				MailMessageBean bean = new MailMessageBean();
				bean.setFrom(MailMessageService.toText(message.getFrom()));
				bean.setTo(MailMessageService.toText(message.getRecipients(RecipientType.TO)));
				bean.setCc(MailMessageService.toText(message.getRecipients(RecipientType.CC)));
				bean.setSubject(message.getSubject());
				bean.setContents(mail.getContents());
				bean.setDate(message.getSentDate());
				// The folder's full name and the message's IMAP UID say where the message sits in
				// the owner's store.
				bean.setFolderEncName(folder.getFullName());
				bean.setUid(folder.getUID(message));
				bean.setAttachList(mail.getAttachments());
				return bean;
			} finally {
				// The folder was opened read-only, so closing with false expunges nothing. The
				// finally also closes it when a BadRequestException is thrown.
				folder.close(false);
			}
		});
	}

	public void downloadAttachment(HttpServletRequest request, HttpServletResponse response, Long mailUserSeq, MailAttachBasicModel attach) {
		// Like readMessage, this works on the store of the owner given by mailUserSeq.
		attachWebService.downloadAttachment(request, response, owner(mailUserSeq), attach);
	}

	public void downloadTnefAttachment(HttpServletRequest request, HttpServletResponse response, Long mailUserSeq, MailAttachBasicModel attach) {
		attachWebService.downloadTnefAttachment(request, response, owner(mailUserSeq), attach);
	}

	private StoreConnectModel owner(Long userId) {
		// An unknown id raises NotFoundException before any connection is made.
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("no user " + userId);
		}
		return new StoreConnectModel(user.getEmail());
	}
}
