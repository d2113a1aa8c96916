/*
 * Builds what the compose screen needs: a form prefilled from the message being answered, a
 * preview, recipient and daily send counts, and the book-keeping of big attachments. Forms and
 * counts read the user's record through `UserService`. The reply, forward and draft forms and the
 * send count go to the mail store through `messageService.onMessage` or `connector.run`. The
 * big-attachment methods work only on `MailBigAttachRepository` rows, all turned into the same
 * client model by `toModel`.
 */
package com.evladex.go.mail.service;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailBigAttach;
import com.evladex.go.mail.domain.model.MailBigAttachModel;
import com.evladex.go.mail.model.MailMessageBean;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageWriteCondModel;
import com.evladex.go.mail.model.MailMessageWriteModel;
import com.evladex.go.mail.model.MailMessageWritePreviewModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailBigAttachRepository;

/** Writing a message: the form filled from the message answered, the preview, the counts; the big attachments. */
@Service
public class MailMessageWriteWebService {

	@Autowired
	private UserService userService;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private MailBigAttachService bigAttachService;

	@Autowired
	private MailSettingWebService settingWebService;

	@Autowired
	private MailBigAttachRepository bigAttachRepository;

	/** The form: empty for "new"; for a reply, reply-all, forward or draft, filled from the message (folderName, uid). */
	public MailMessageWriteModel writeMessage(Long userId, StoreConnectModel model, MailMessageWriteCondModel cond) {
		User user = userService.get(userId);
		MailMessageWriteModel write = new MailMessageWriteModel();
		write.setWriteType(cond.getWriteType());
		// The From line is the user's stored email and name, encoded as UTF-8.
		write.setFrom(MailMessageService.toText(new Address[] {address(user)}));
		// Fetched for every write type, but only a new message gets it.
		String sign = settingWebService.getDefaultSignContent(userId);
		if ("new".equals(cond.getWriteType())) {
			write.setContents(sign == null ? null : "<br><br><div class=\"sign\">" + sign + "</div>");
			return write;
		}
		// Checked before the store is opened, so a bad type never reaches the mail server.
		if (!Arrays.asList("reply", "replyall", "forward", "draft").contains(cond.getWriteType())) {
			throw new BadRequestException("no such write type: " + cond.getWriteType());
		}
		return messageService.onMessage(model, cond, (store, folder, message) -> {
			TMailMessage mail = new TMailMessage(message);
			String subject = StringUtils.defaultString(message.getSubject());
			String type = cond.getWriteType();
			// Replies go to Reply-To when the message has one, otherwise to its senders.
			Address[] replyTo = message.getReplyTo() != null ? message.getReplyTo() : message.getFrom();
			if ("draft".equals(type)) {
				write.setTo(MailMessageService.toText(message.getRecipients(RecipientType.TO)));
				write.setCc(MailMessageService.toText(message.getRecipients(RecipientType.CC)));
				write.setSubject(subject);
				write.setContents(mail.getContents());
				// Keeping the draft's Message-ID ties the form to the draft it came from.
				write.setDraftMessageId(message.getMessageID());
			} else {
				if (type.startsWith("reply")) {
					write.setTo(MailMessageService.toText(replyTo));
					if ("replyall".equals(type)) {
						// Reply-all puts the reply-to addresses plus the original To in To, and
						// the original Cc in Cc. The user's own address is dropped from both, and
						// each address appears once per line.
						write.setTo(others(user, replyTo, message.getRecipients(RecipientType.TO)));
						write.setCc(others(user, message.getRecipients(RecipientType.CC)));
					}
					// The prefix is always added, so replying to "Re: x" gives "Re: Re: x".
					write.setSubject("Re: " + subject);
				} else {
					write.setSubject("Fw: " + subject);
				}
				// The header block of the quote escapes From, To and Subject for HTML. The sent
				// date is printed through `Date.toString`.
				write.setContents("<br><br>-----Original Message-----<br>From: " + StringEscapeUtils.escapeHtml(MailMessageService.toText(message.getFrom()))
						+ "<br>Sent: " + message.getSentDate() + "<br>To: " + StringEscapeUtils.escapeHtml(MailMessageService.toText(message.getRecipients(RecipientType.TO)))
						+ "<br>Subject: " + StringEscapeUtils.escapeHtml(subject) + "<br><br>" + mail.getContents());
			}
			// Replies carry no attachments, while forwards and drafts keep the message's own.
			if (!type.startsWith("reply")) {
				write.setAttachList(mail.getAttachments());
			}
			write.setFolderName(folder.getFullName());
			write.setUid(cond.getUid());
			return write;
		});
	}

	/** The addresses of the lists, each once, without the user's own. */
	private static String others(User user, Address[]... lists) {
		// Insertion-ordered, so duplicates are dropped and the first place is kept. Null lists,
		// such as a message without Cc, are skipped.
		Set<Address> addresses = new LinkedHashSet<>();
		for (Address[] list : lists) {
			if (list != null) {
				// The user's address is compared case-insensitively. Every entry is cast to
				// InternetAddress.
				Arrays.stream(list).filter(address -> !((InternetAddress) address).getAddress().equalsIgnoreCase(user.getEmail())).forEach(addresses::add);
			}
		}
		return MailMessageService.toText(addresses.toArray(new Address[0]));
	}

	private static InternetAddress address(User user) {
		try {
			return new InternetAddress(user.getEmail(), user.getName(), "UTF-8");
		} catch (IOException e) {
			// The UTF-8 encoding error is the only checked failure here; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** The message as it will go out: from the user, to the addresses as they are read. */
	public MailMessageBean writePreviewMessage(Long userId, MailMessageWritePreviewModel preview) {
		MailMessageBean bean = new MailMessageBean();
		bean.setFrom(MailMessageService.toText(new Address[] {address(userService.get(userId))}));
		// Each field is parsed the same way the send count reads it, so the preview shows the
		// addresses as the parser split them.
		bean.setTo(MailMessageService.toText(parse(preview.getTo())));
		bean.setCc(MailMessageService.toText(parse(preview.getCc())));
		bean.setBcc(MailMessageService.toText(parse(preview.getBcc())));
		bean.setSubject(preview.getSubject());
		bean.setContents(preview.getContents());
		bean.setDate(new Date());
		return bean;
	}

	private static InternetAddress[] parse(String addresses) {
		try {
			return InternetAddress.parse(StringUtils.defaultString(addresses), false);
		} catch (AddressException e) {
			// `getRef` holds the text that failed, which goes back to the client.
			throw new BadRequestException("not an address: " + e.getRef());
		}
	}

	/** How many addresses the message goes to, each counted once. */
	public Integer getTotalRecipientCount(Long userId, String to, String cc, String bcc) {
		Set<String> addresses = new LinkedHashSet<>();
		for (String list : new String[] {to, cc, bcc}) {
			Arrays.stream(parse(list)).map(address -> address.getAddress().toLowerCase()).forEach(addresses::add);
		}
		return addresses.size();
	}

	/** How many messages the user sent on the day: today, or the reserved day (UTC time) for a reserved send. */
	public Integer getSendMailCount(Long userId, String sendType, String reservedDateUtc) {
		// The reserved time must be an ISO instant ending in Z. It is turned into a day in the
		// server's time zone, and today is used in every other case.
		LocalDate day = "reserved".equals(sendType) && StringUtil.isNotEmpty(reservedDateUtc)
				? Instant.parse(reservedDateUtc).atZone(ZoneId.systemDefault()).toLocalDate() : LocalDate.now();
		MailMessageListCondModel cond = new MailMessageListCondModel();
		cond.setFolder(TMailStore.SENT);
		// Start and end are the same "yyyyMMdd" day, so the Sent search covers that one day.
		cond.setSdate(day.format(DateTimeFormatter.BASIC_ISO_DATE));
		cond.setEdate(cond.getSdate());
		// A fresh connect model carrying only the user's email, so the count never uses a mailbox
		// passed by the caller.
		StoreConnectModel model = new StoreConnectModel();
		model.setEmail(userService.get(userId).getEmail());
		return connector.run(model, store -> messageService.search(store, cond).size());
	}

	public List<MailBigAttachModel> getMailBigAttachList(Long userId) {
		// Only rows not marked deleted, in id order.
		return bigAttachRepository.findByUserIdAndDeletedFalseOrderById(userId).stream().map(MailMessageWriteWebService::toModel).collect(Collectors.toList());
	}

	@Transactional
	public void deleteMailBigAttaches(Long userId, String[] messageUids) {
		// Limited to the user's own rows. Uids with no row are ignored.
		List<MailBigAttach> attaches = bigAttachRepository.findByUserIdAndMessageUidIn(userId, Arrays.asList(messageUids));
		// Rows are only marked deleted and stay in the table; the list and quota methods then skip
		// them.
		attaches.forEach(attach -> attach.setDeleted(true));
		bigAttachRepository.save(attaches);
	}

	/** The bytes the user's big attachments hold. */
	public Long getBigAttachQuotaUseage(Long userId) {
		// Sums the sizes of rows not marked deleted, which is 0 when there are none.
		return bigAttachRepository.findByUserIdAndDeletedFalseOrderById(userId).stream().mapToLong(MailBigAttach::getFileSize).sum();
	}

	/** Keeps the big attachments uploaded into the mailbox (fileIndex: the uid of the message that holds the file). */
	@Transactional
	public List<MailBigAttachModel> saveBigAttachList(Long userId, StoreConnectModel model, List<MailBigAttachModel> modelList) {
		// A fileIndex that is not a number throws NumberFormatException. As the method is
		// transactional, rows saved before it in the same call are rolled back.
		return modelList.stream().map(attach -> toModel(bigAttachService.saveBigAttachInfo(userId, Long.parseLong(attach.getFileIndex()), attach.getFileName(),
				attach.getFileSize()))).collect(Collectors.toList());
	}

	/**
	 * Copies the five fields the client sees; ids and the deleted flag are left out.
	 */
	private static MailBigAttachModel toModel(MailBigAttach attach) {
		MailBigAttachModel model = new MailBigAttachModel();
		model.setMessageUid(attach.getMessageUid());
		model.setFileName(attach.getFileName());
		model.setFileSize(attach.getFileSize());
		model.setExpireTime(attach.getExpireTime());
		model.setDownloadCount(attach.getDownloadCount());
		return model;
	}
}
