/*
 * Builds a MIME message from the user's send request, sends it over SMTP or keeps it as a draft,
 * then stores the result in Sent or Drafts over IMAP. sendMessage drives the path: big-attachment
 * links are appended to the body, build makes the message, and at most one send route runs: a
 * password notice, a per-recipient receipt loop, or a plain send. Failing to build throws
 * BadRequestException, failing to send returns a result flagged sendError without storing
 * anything, and failing to store returns saveError with the messageId already set. Only after a
 * stored copy is uploaded is the draft it continues removed, and for a reply the original is
 * flagged answered.
 */
package com.evladex.go.mail.service;

import java.io.IOException;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags.Flag;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.model.MailAttachBasicModel;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageSendCondModel;
import com.evladex.go.mail.model.MailMessageSendResultModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.sun.mail.imap.IMAPFolder;

/**
 * Sends a user's message over SMTP to the mail server (SystemMailSender) and keeps a copy in his
 * Sent folder (and its recipients as his last ones); or keeps it as a draft in Drafts, in place
 * of the draft it goes on from. Big attachments go as links, a password-protected message as a
 * notice (MailSecureMessageWebService), one with read receipts to each recipient on his own.
 */
@Service
public class MailMessageSendWebService {

	@Autowired
	private UserService userService;

	@Autowired
	private SystemMailSender mailSender;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private MailBigAttachService bigAttachService;

	@Autowired
	private MailSecureMessageWebService secureMessageWebService;

	@Autowired
	private MailMessageMdnWebService mdnWebService;

	@Autowired
	private MailSettingWebService settingWebService;

	public MailMessageSendResultModel sendMessage(Long userId, StoreConnectModel model, MailMessageSendCondModel cond) {
		// Any other send type, including null, counts as a real send.
		boolean draft = "draft".equalsIgnoreCase(cond.getSendType());
		User user = userService.get(userId);
		MimeMessage message;
		MimeMessage notice = null;
		try {
			if (cond.getBigAttachList() != null && !cond.getBigAttachList().isEmpty()) {
				// The links are added to the request's own contents before build, so the copies
				// built per recipient in sendWithReceipts carry them too.
				cond.setContents(StringUtils.defaultString(cond.getContents()) + bigAttachService.makeLinks(user, cond.getBigAttachList(), cond.getHostUrl()));
			}
			message = build(user, model, cond);
			// Drafts may be saved with no recipient; a real send must have at least one To, Cc or
			// Bcc address.
			if (!draft && (message.getAllRecipients() == null || message.getAllRecipients().length == 0)) {
				throw new BadRequestException("no recipient");
			}
			if (!draft && StringUtil.isNotEmpty(cond.getSecurePassword())) {
				// With a password, only the notice returned here is sent; the built message is
				// still what gets stored in Sent.
				notice = secureMessageWebService.lock(user, message, cond.getSecurePassword(), cond.getHostUrl());
			}
		} catch (MessagingException | IOException e) {
			throw new BadRequestException("the message is not made: " + e.getMessage());
		}
		MailMessageSendResultModel result = new MailMessageSendResultModel();
		try {
			if (draft) {
				// A draft is never sent, so saveChanges is called here to fill in its headers,
				// including the Message-ID that removeDraft later matches on.
				message.setSentDate(new Date());
				message.saveChanges();
			} else if (notice != null) {
				mailSender.send(notice);
			} else if (cond.isReceiveNoti()) {
				sendWithReceipts(user, model, cond, message);
			} else {
				mailSender.send(message);
			}
			if (!draft) {
				// Recipients are recorded only after the send returned without an exception.
				settingWebService.recordRecipients(userId, message.getAllRecipients());
			}
			result.setMessageId(message.getMessageID());
			// These flags go with the copy appended to Sent or Drafts, so the user's own copy
			// shows as read, and as a draft only when it is one.
			message.setFlag(Flag.SEEN, true);
			message.setFlag(Flag.DRAFT, draft);
		} catch (MessagingException | IOException e) {
			result.setSendError(true);
			result.setErrorMessage(e.getMessage());
			return result;
		}
		try {
			connector.run(model, store -> {
				messageService.uploadMessage(store, draft ? TMailStore.DRAFTS : TMailStore.SENT, new TMailMessage(message));
				// Runs after the upload in the same connection, so the earlier draft is deleted
				// only once its replacement or sent copy is stored.
				removeDraft(store, cond.getDraftMessageId());
				return null;
			});
			// String.valueOf turns a null write type into "null", which does not start with
			// "reply", so no original is touched.
			if (!draft && cond.getUid() != null && String.valueOf(cond.getWriteType()).startsWith("reply")) {
				messageService.onMessage(model, original(cond), (store, folder, answered) -> {
					answered.setFlag(Flag.ANSWERED, true);
					return null;
				});
			}
		} catch (BaseException e) {
			result.setSaveError(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/** Each recipient gets the message on his own, with a receipt image of his own, under the Message-ID of the copy kept in Sent. */
	private void sendWithReceipts(User user, StoreConnectModel model, MailMessageSendCondModel cond, MimeMessage message) throws MessagingException, IOException {
		message.setHeader(MailMessageMdnWebService.NOTIFICATION_HEADER, user.getEmail());
		message.setSentDate(new Date());
		// saveChanges assigns the Message-ID before register reads it for every recipient row.
		message.saveChanges();
		String contents = StringUtils.defaultString(cond.getContents());
		for (Address recipient : message.getAllRecipients()) {
			String token = mdnWebService.register(user.getId(), message, ((InternetAddress) recipient).getAddress());
			// The image URL carries the recipient's token; receiveMdn looks the token up when the
			// image is fetched. The body is rebuilt from the saved contents each time, so only one
			// image is ever in a copy.
			cond.setContents(contents + "<img src=\"" + cond.getHostUrl() + "/api/mail/message/mdn/receive?mdnData=" + token + "\" width=\"1\" height=\"1\" alt=\"\">");
			MimeMessage copy = build(user, model, cond);
			copy.setHeader(MailMessageMdnWebService.NOTIFICATION_HEADER, user.getEmail());
			copy.saveChanges();
			// Set after saveChanges, because saveChanges would give the copy a fresh Message-ID.
			copy.setHeader("Message-ID", message.getMessageID());
			// Each copy still lists all To and Cc addresses in its headers, but is delivered to
			// this one recipient only.
			mailSender.send(mailSender.copyMessage(copy), new Address[] {recipient});
		}
		// Puts the request's contents back, without any receipt image, for later use of the
		// request.
		cond.setContents(contents);
	}

	private MimeMessage build(User user, StoreConnectModel model, MailMessageSendCondModel cond) throws MessagingException, IOException {
		MimeMessage message = mailSender.createMessage();
		message.setFrom(new InternetAddress(user.getEmail(), user.getName(), "UTF-8"));
		// Lenient parsing; an empty string parses to no addresses, so a missing To, Cc or Bcc
		// simply leaves that field empty.
		message.setRecipients(RecipientType.TO, InternetAddress.parse(StringUtils.defaultString(cond.getTo()), false));
		message.setRecipients(RecipientType.CC, InternetAddress.parse(StringUtils.defaultString(cond.getCc()), false));
		message.setRecipients(RecipientType.BCC, InternetAddress.parse(StringUtils.defaultString(cond.getBcc()), false));
		message.setSubject(StringUtils.defaultString(cond.getSubject()), "UTF-8");
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText(StringUtils.defaultString(cond.getContents()), "UTF-8", cond.isHtml() ? "html" : "plain");
		multipart.addBodyPart(body);
		if (cond.getAttachList() != null) {
			for (UploadAttachModel attach : cond.getAttachList()) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getFilePath()));
				part.setFileName(MimeUtility.encodeText(attach.getFileName(), "UTF-8", null));
				multipart.addBodyPart(part);
			}
		}
		// a forward, or a draft gone on with, takes the attachments of the message it comes from
		if (cond.getUid() != null && ("forward".equals(cond.getWriteType()) || "draft".equals(cond.getWriteType()))) {
			messageService.onMessage(model, original(cond), (store, folder, original) -> {
				TMailMessage mail = new TMailMessage(original);
				for (MailAttachBasicModel attach : mail.getAttachments()) {
					// Parts decoded out of a TNEF attachment are skipped; the other attachments
					// are read fully into memory.
					if (attach.getTnefKey() == null) {
						Part source = mail.getPart(attach.getPart());
						MimeBodyPart part = new MimeBodyPart();
						part.setDataHandler(new DataHandler(new ByteArrayDataSource(source.getInputStream(), source.getContentType())));
						part.setFileName(source.getFileName());
						multipart.addBodyPart(part);
					}
				}
				return null;
			});
		}
		// The body is always part 1, so a count above 1 means at least one attachment; otherwise
		// the multipart is dropped and a single-part text message is sent.
		if (multipart.getCount() > 1) {
			message.setContent(multipart);
		} else {
			message.setText(StringUtils.defaultString(cond.getContents()), "UTF-8", cond.isHtml() ? "html" : "plain");
		}
		return message;
	}

	private static MailMessageBasicModel original(MailMessageSendCondModel cond) {
		MailMessageBasicModel original = new MailMessageBasicModel();
		original.setFolderName(cond.getFolderName());
		original.setUid(cond.getUid());
		return original;
	}

	private static void removeDraft(TMailStore store, String messageId) throws MessagingException {
		if (StringUtil.isEmpty(messageId)) {
			return;
		}
		IMAPFolder drafts = store.open(TMailStore.DRAFTS, IMAPFolder.READ_WRITE);
		try {
			for (Message draft : drafts.getMessages()) {
				if (messageId.equals(((MimeMessage) draft).getMessageID())) {
					draft.setFlag(Flag.DELETED, true);
				}
			}
		} finally {
			// Closing with expunge removes every message flagged deleted above, so each draft with
			// that Message-ID is gone.
			drafts.close(true);
		}
	}
}
