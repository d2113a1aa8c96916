package com.evladex.go.mail.service;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.MessageIDTerm;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailMdn;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageMdnListWrapModel;
import com.evladex.go.mail.model.MailMessageMdnReadWrapModel;
import com.evladex.go.mail.model.MailMessageRecallModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailMdnRepository;
import com.sun.mail.imap.IMAPFolder;

/**
 * Read receipts. A message sent with one asked for goes to each recipient on his own, carrying a
 * receipt image of its own (a row here: register); fetching the image (receiveMdn) or the reader's
 * client answering (sendMdn) records the read.
 */
@Service
public class MailMessageMdnWebService {

	public static final String NOTIFICATION_HEADER = "Disposition-Notification-To";
	private static final int PAGE_SIZE = 20;

	@Autowired
	private MailMdnRepository repository;

	@Autowired
	private UserService userService;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private SystemMailSender mailSender;

	/** A receipt asked of the recipient for the message (as kept in Sent); the token of its image. */
	public String register(Long userId, MimeMessage message, String address) throws MessagingException {
		MailMdn mdn = new MailMdn();
		mdn.setUserId(userId);
		mdn.setMessageId(message.getMessageID());
		mdn.setSubject(message.getSubject());
		mdn.setSentAt(new Date());
		mdn.setAddress(address.toLowerCase());
		mdn.setToken(UUID.randomUUID().toString().replace("-", ""));
		return repository.save(mdn).getToken();
	}

	/** The messages the user asked receipts for, the latest first, with how many recipients read each. */
	public MailMessageMdnListWrapModel getMdnList(Long userId, StoreConnectModel model, int page, boolean mobile) {
		Map<String, List<MailMdn>> byMessage = repository.findByUserIdOrderBySentAtDescIdAsc(userId).stream()
				.collect(Collectors.groupingBy(MailMdn::getMessageId, LinkedHashMap::new, Collectors.toList()));
		List<MailMessageMdnListWrapModel.Item> items = byMessage.values().stream().map(rows -> {
			MailMessageMdnListWrapModel.Item item = new MailMessageMdnListWrapModel.Item();
			item.setMessageId(rows.get(0).getMessageId());
			item.setSubject(rows.get(0).getSubject());
			item.setSentDate(rows.get(0).getSentAt());
			item.setTotal(rows.size());
			item.setRead((int) rows.stream().filter(row -> row.getReadAt() != null).count());
			return item;
		}).collect(Collectors.toList());
		PageModel<MailMessageMdnListWrapModel.Item> paged = OrgReader.toPageModel(items, Math.max(page, 1) - 1, PAGE_SIZE);
		MailMessageMdnListWrapModel list = new MailMessageMdnListWrapModel();
		list.setMdnList(paged.getContent());
		list.setPageInfo(paged.getPageInfo());
		return list;
	}

	/** The message's recipients (those whose address holds the pattern, when one is given), a page of them. */
	public MailMessageMdnReadWrapModel getMdnRead(Long userId, StoreConnectModel model, String messageId, int page, String pattern, boolean mobile) {
		List<MailMdn> rows = getRows(userId, messageId);
		List<MailMdn> found = rows.stream().filter(row -> row.getAddress().contains(StringUtils.defaultString(pattern).toLowerCase())).collect(Collectors.toList());
		PageModel<MailMdn> paged = OrgReader.toPageModel(found, Math.max(page, 1) - 1, PAGE_SIZE);
		MailMessageMdnReadWrapModel read = new MailMessageMdnReadWrapModel();
		read.setMessageId(messageId);
		read.setSubject(rows.get(0).getSubject());
		read.setSentDate(rows.get(0).getSentAt());
		read.setRecipientList(paged.getContent());
		read.setPageInfo(paged.getPageInfo());
		return read;
	}

	private List<MailMdn> getRows(Long userId, String messageId) {
		List<MailMdn> rows = repository.findByUserIdAndMessageIdOrderById(userId, messageId);
		if (rows.isEmpty()) {
			throw new NotFoundException("no receipts asked for " + messageId);
		}
		return rows;
	}

	@Transactional
	public void deleteMdn(StoreConnectModel model, String[] messageIds) {
		User user = userService.getByEmail(model.getEmail());
		Arrays.stream(messageIds).forEach(messageId -> repository.delete(repository.findByUserIdAndMessageIdOrderById(user.getId(), messageId)));
	}

	/**
	 * Sends the message (as kept in Sent, the subject replaced when one is given) again to the
	 * recipients who have not read it (recallAll) or to those named, asking for their receipt anew.
	 */
	public MailMessageRecallModel recallMdn(Long userId, StoreConnectModel model, boolean recallAll, String messageId, String[] recallEmails, String subject) {
		List<String> named = recallEmails == null ? Arrays.<String>asList() : Arrays.stream(recallEmails).map(String::toLowerCase).collect(Collectors.toList());
		List<String> addresses = getRows(userId, messageId).stream().filter(row -> recallAll ? row.getReadAt() == null : named.contains(row.getAddress()))
				.map(MailMdn::getAddress).collect(Collectors.toList());
		connector.run(model, store -> {
			IMAPFolder sent = store.open(TMailStore.SENT, Folder.READ_ONLY);
			try {
				Message[] found = sent.search(new MessageIDTerm(messageId));
				if (found.length == 0) {
					throw new NotFoundException("no message " + messageId + " in Sent");
				}
				MimeMessage copy = mailSender.copyMessage((MimeMessage) found[0]);
				copy.setHeader(NOTIFICATION_HEADER, store.getEmail());
				if (StringUtils.isNotEmpty(subject)) {
					copy.setSubject(subject, "UTF-8");
				}
				if (!addresses.isEmpty()) {
					mailSender.send(copy, InternetAddress.parse(String.join(",", addresses)));
				}
			} finally {
				sent.close(false);
			}
			return null;
		});
		MailMessageRecallModel recall = new MailMessageRecallModel();
		recall.setRecallList(addresses);
		return recall;
	}

	/** The reader's receipt for the message: mailed to the address it asks receipts at, and recorded when the sender is a user here. */
	public void sendMdn(StoreConnectModel model, MailMessageBasicModel basic) {
		messageService.onMessage(model, basic, (store, folder, message) -> {
			String[] notify = message.getHeader(NOTIFICATION_HEADER);
			if (notify == null) {
				throw new BadRequestException("the message asks no read receipt");
			}
			MimeMessage receipt = mailSender.createMessage();
			receipt.setFrom(new InternetAddress(store.getEmail()));
			receipt.setRecipients(RecipientType.TO, InternetAddress.parse(notify[0]));
			receipt.setSubject("Read: " + StringUtils.defaultString(message.getSubject()), "UTF-8");
			receipt.setText("Your message \"" + StringUtils.defaultString(message.getSubject()) + "\" to " + store.getEmail() + " was read on " + new Date() + ".", "UTF-8");
			receipt.setHeader("Auto-Submitted", "auto-replied");
			mailSender.send(receipt);
			message.setFlags(new Flags("$MDNSent"), true);
			repository.findByMessageIdAndAddressIgnoreCase(message.getMessageID(), store.getEmail()).forEach(row -> read(row, model.getClientIp()));
			return null;
		});
	}

	/** Records the read of the receipt image's token (once). */
	public void receiveMdn(String clientIp, String mdnData) {
		MailMdn row = repository.findFirstByToken(mdnData);
		if (row != null) {
			read(row, clientIp);
		}
	}

	private void read(MailMdn row, String clientIp) {
		if (row.getReadAt() == null) {
			row.setReadAt(new Date());
			row.setReadIp(clientIp);
			repository.save(row);
		}
	}
}
