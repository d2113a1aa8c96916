/*
 * Works with a user's mailbox over IMAP for the other mail services: appending messages, opening
 * one or many by uid, and searching, sorting and paging message lists. onMessage and onMessages
 * open the folder, hand the caller's callback the store, folder and messages, then close it,
 * expunging deletions only where the folder was opened for writing. access decides whose mailbox a
 * connection uses, letting a reader into a folder shared with him. search reads each folder's
 * messages into MailMessageSimpleModel via toModel, filters by the condition and sorts; page then
 * slices that list for one response.
 */
package com.evladex.go.mail.service;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.exception.MailOverQuotaException;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageListWrapModel;
import com.evladex.go.mail.model.MailMessageSimpleModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailSharedFolderRepository;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;

/** The mailbox's messages over IMAP: finding, listing, opening and putting them, for the mail services. */
@Service
public class MailMessageService {

	/** The IMAP keyword of a tag: this and the tag's id. */
	public static final String TAG_FLAG = "$tag";

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private UserService userService;

	@Autowired
	private MailSharedFolderRepository sharedFolderRepository;

	/** Puts the message into the folder; its uid there (-1 when the mail server does not tell); MailOverQuotaException when the mailbox is full. */
	public long uploadMessage(TMailStore store, String folderName, TMailMessage message) throws MessagingException {
		// appendUIDMessages returns one entry per appended message; an entry is null when the
		// server does not report the new uid.
		AppendUID[] uids;
		try {
			uids = store.getFolder(folderName).appendUIDMessages(new Message[] {message.getMessage()});
		} catch (MessagingException e) {
			// String.valueOf guards against a null exception message; only the server's OVERQUOTA
			// text is turned into the quota exception, other failures are rethrown unchanged.
			if (String.valueOf(e.getMessage()).contains("OVERQUOTA")) {
				throw new MailOverQuotaException(e.getMessage());
			}
			throw e;
		}
		return uids.length == 0 || uids[0] == null ? -1 : uids[0].uid;
	}

	/** Whose mailbox to read: the user's own, or for a folder shared with him ("on") its owner's. */
	public StoreConnectModel access(StoreConnectModel model, String sharedFlag, Long sharedUserSeq, String sharedFolderName) {
		if (!"on".equalsIgnoreCase(sharedFlag)) {
			return model;
		}
		User reader = userService.getByEmail(model.getEmail());
		// Access requires a shared-folder row pairing this owner, folder name and reader; an
		// unknown reader email is refused the same way.
		if (reader == null || sharedFolderRepository.findFirstByOwnerIdAndFolderNameAndReaderId(sharedUserSeq, sharedFolderName, reader.getId()) == null) {
			throw new UnauthorizedException("the folder is not shared with you: " + sharedFolderName);
		}
		StoreConnectModel owner = new StoreConnectModel();
		// The returned model connects as the owner but keeps the reader's client IP.
		owner.setEmail(userService.get(sharedUserSeq).getEmail());
		owner.setClientIp(model.getClientIp());
		return owner;
	}

	/** Runs the work on the message (in the owner's mailbox, read only, for a shared folder); what it deleted is expunged. */
	public <T> T onMessage(StoreConnectModel model, MailMessageBasicModel target, MessageWork<T> work) {
		boolean shared = "on".equalsIgnoreCase(target.getSharedFlag());
		String folderName = shared ? target.getSharedFolderName() : target.getFolderName();
		return connector.run(access(model, target.getSharedFlag(), target.getSharedUserSeq(), target.getSharedFolderName()), store -> {
			// A shared folder is opened read only, so work on another user's mailbox cannot change
			// it.
			IMAPFolder folder = store.open(folderName, shared ? Folder.READ_ONLY : Folder.READ_WRITE);
			try {
				return work.run(store, folder, store.getMessage(folder, target.getUid()));
			} finally {
				// Only the user's own folder is expunged on close, removing messages the work
				// flagged deleted.
				folder.close(!shared);
			}
		});
	}

	/** Runs the work on the messages of the folder; what it deleted is expunged. */
	public void onMessages(StoreConnectModel model, String folderName, Long[] uids, MessagesWork work) {
		if (uids == null || uids.length == 0) {
			throw new BadRequestException("no message chosen");
		}
		connector.run(model, store -> {
			IMAPFolder folder = store.open(folderName, Folder.READ_WRITE);
			try {
				Message[] messages = folder.getMessagesByUID(Arrays.stream(uids).mapToLong(Long::longValue).toArray());
				// getMessagesByUID gives null for uids no longer in the folder; those are dropped,
				// so the work may get fewer messages than asked, or none.
				work.run(store, folder, Arrays.stream(messages).filter(Objects::nonNull).toArray(Message[]::new));
			} finally {
				folder.close(true);
			}
			return null;
		});
	}

	/** The messages the condition selects, sorted as it says. */
	public List<MailMessageSimpleModel> search(TMailStore store, MailMessageListCondModel cond) throws MessagingException {
		List<IMAPFolder> folders = new ArrayList<>();
		// "all" covers every folder the store lists except Trash and Spam.
		if ("all".equalsIgnoreCase(cond.getFolder())) {
			for (IMAPFolder folder : store.getFolders()) {
				if (!TMailStore.TRASH.equals(folder.getFullName()) && !TMailStore.SPAM.equals(folder.getFullName())) {
					folders.add(folder);
				}
			}
		} else if (store.getFolder(cond.getFolder()).exists()) {
			folders.add(store.getFolder(cond.getFolder()));
		} else {
			throw new NotFoundException("no mail folder " + cond.getFolder());
		}
		Date from = toDate(cond.getSdate(), false);
		Date to = toDate(cond.getEdate(), true);
		FetchProfile profile = new FetchProfile();
		profile.add(FetchProfile.Item.ENVELOPE);
		profile.add(FetchProfile.Item.FLAGS);
		profile.add(FetchProfile.Item.CONTENT_INFO);
		// Prefetching envelope, flags, content type and uid for all messages at once lets toModel
		// read them without a server round trip per message.
		profile.add(UIDFolder.FetchProfileItem.UID);
		List<MailMessageSimpleModel> found = new ArrayList<>();
		for (IMAPFolder folder : folders) {
			folder.open(Folder.READ_ONLY);
			try {
				Message[] messages = folder.getMessages();
				folder.fetch(messages, profile);
				for (Message message : messages) {
					MailMessageSimpleModel model = toModel(folder, (MimeMessage) message);
					// The start bound is inclusive and the end bound exclusive; since toDate moves
					// an end day to the next midnight, the whole end day is kept.
					if (matches(cond, model, store.getEmail()) && (from == null || !model.getDate().before(from)) && (to == null || model.getDate().before(to))) {
						found.add(model);
					}
				}
			} finally {
				folder.close(false);
			}
		}
		found.sort(order(cond));
		return found;
	}

	private static boolean matches(MailMessageListCondModel cond, MailMessageSimpleModel model, String email) {
		String flag = StringUtils.defaultString(cond.getFlag());
		String keyword = lower(cond.getKeyWord());
		// Flag letters: U unseen, S seen, F flagged, A answered, T with attachment, L messages
		// whose From and To text both contain the given email; an empty flag keeps all. The
		// keyword is matched case-insensitively against subject, From and To.
		return (flag.isEmpty() || "U".equals(flag) && !model.isSeen() || "S".equals(flag) && model.isSeen() || "F".equals(flag) && model.isFlagged()
				|| "A".equals(flag) && model.isAnswered() || "T".equals(flag) && model.isAttach()
				|| "L".equals(flag) && lower(model.getFrom()).contains(email) && lower(model.getTo()).contains(email))
				&& (keyword.isEmpty() || lower(model.getSubject()).contains(keyword) || lower(model.getFrom()).contains(keyword) || lower(model.getTo()).contains(keyword))
				&& (cond.getTagId() == null || model.getTags().contains(cond.getTagId()));
	}

	/** The day (yyyyMMdd, or TODAY or YESTERDAY with S or E after it) as its start, or the next day's for an end. */
	private static Date toDate(String value, boolean end) {
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		LocalDate day;
		try {
			// Only the prefix is checked, so "TODAYS" and "TODAYE" both give today; any other text
			// must be yyyyMMdd or the request is refused.
			day = value.startsWith("TODAY") ? LocalDate.now() : value.startsWith("YESTERDAY") ? LocalDate.now().minusDays(1)
					: LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			throw new BadRequestException("not a day: " + value);
		}
		// For an end, day D becomes midnight of D+1 in the server's time zone; for a start,
		// midnight of D.
		return Date.from((end ? day.plusDays(1) : day).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static Comparator<MailMessageSimpleModel> order(MailMessageListCondModel cond) {
		Comparator<MailMessageSimpleModel> order;
		switch (StringUtil.nvl(cond.getSortBy(), "date")) {
			case "subject":
				order = Comparator.comparing(model -> lower(model.getSubject()));
				break;
			case "from":
				order = Comparator.comparing(model -> lower(model.getFrom()));
				break;
			case "size":
				order = Comparator.comparingInt(MailMessageSimpleModel::getSize);
				break;
			default:
				order = Comparator.comparing(MailMessageSimpleModel::getDate);
		}
		// Equal keys fall back to uid order so the sort is stable across requests.
		order = order.thenComparingLong(MailMessageSimpleModel::getUid);
		// Anything but "asc", including null, sorts descending, so the default is newest first;
		// reversed also reverses the uid tie-break.
		return "asc".equalsIgnoreCase(cond.getSortDir()) ? order : order.reversed();
	}

	/** The page of the found messages that the condition asks for (pages from 1). */
	public MailMessageListWrapModel page(List<MailMessageSimpleModel> found, MailMessageListCondModel cond) {
		int page = Math.max(cond.getPage(), 1);
		// With page 3 and offset 20 over 45 found messages, the slice is 40 to 45; a page past the
		// end gives an empty list, never an exception.
		int offset = cond.getOffset() > 0 ? cond.getOffset() : 20;
		MailMessageListWrapModel model = new MailMessageListWrapModel();
		// The slice is copied so the page does not keep a view of the whole found list.
		model.setMessageList(new ArrayList<>(found.subList(Math.min((page - 1) * offset, found.size()), Math.min(page * offset, found.size()))));
		model.setPageInfo(new PageInfo(page - 1, offset, found.size()));
		return model;
	}

	public MailMessageSimpleModel toModel(IMAPFolder folder, MimeMessage message) throws MessagingException {
		MailMessageSimpleModel model = new MailMessageSimpleModel();
		model.setFolderName(folder.getFullName());
		model.setUid(folder.getUID(message));
		model.setMessageId(message.getMessageID());
		model.setSubject(message.getSubject());
		model.setFrom(toText(message.getFrom()));
		model.setTo(toText(message.getRecipients(RecipientType.TO)));
		Date date = message.getReceivedDate() != null ? message.getReceivedDate() : message.getSentDate();
		// Received date first, then sent date, then the epoch, so search filtering and date
		// sorting never see null.
		model.setDate(date == null ? new Date(0) : date);
		model.setSize(message.getSize());
		model.setSeen(message.isSet(Flag.SEEN));
		model.setFlagged(message.isSet(Flag.FLAGGED));
		model.setAnswered(message.isSet(Flag.ANSWERED));
		// Only multipart/mixed counts as having attachments.
		model.setAttach(message.isMimeType("multipart/mixed"));
		model.setTags(getTags(message.getFlags()));
		return model;
	}

	/** The ids of the tags among the flags. */
	public static List<Integer> getTags(Flags flags) {
		List<Integer> tags = new ArrayList<>();
		for (String flag : flags.getUserFlags()) {
			// "$tag12" gives 12; a keyword with anything but digits after the prefix is not a tag
			// and is skipped.
			if (flag.startsWith(TAG_FLAG) && flag.substring(TAG_FLAG.length()).matches("\\d+")) {
				tags.add(Integer.valueOf(flag.substring(TAG_FLAG.length())));
			}
		}
		return tags;
	}

	/** The addresses as text ("Name <address>, ..."); empty for none. */
	public static String toText(Address[] addresses) {
		return addresses == null ? "" : InternetAddress.toUnicodeString(addresses);
	}

	private static String lower(String value) {
		return value == null ? "" : value.toLowerCase();
	}

	public interface MessageWork<T> {
		T run(TMailStore store, IMAPFolder folder, MimeMessage message) throws MessagingException, IOException;
	}

	public interface MessagesWork {
		void run(TMailStore store, IMAPFolder folder, Message[] messages) throws MessagingException, IOException;
	}
}
