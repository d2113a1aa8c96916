/*
 * Serves the web mail screens by running work against the user's mail store. There are two routes.
 * Listing, counting and rule calls hand `connector.run` a search over the store. Single-message
 * and batch calls hand `messageService.onMessage` or `onMessages` a callback that receives the
 * store, the open folder and the messages. Batch actions such as move, delete, flag, spam report
 * and rule sending all end in those callbacks. `allMessageProcess` and `registRule` first search,
 * then feed the uids they found back into those same batch methods.
 */
package com.evladex.go.mail.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailFilter;
import com.evladex.go.mail.exception.MailMessageProcessException;
import com.evladex.go.mail.model.MailAllSelectCondModel;
import com.evladex.go.mail.model.MailFlagModel;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageCopyModel;
import com.evladex.go.mail.model.MailMessageFilterModel;
import com.evladex.go.mail.model.MailMessageGadgetModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageListWrapModel;
import com.evladex.go.mail.model.MailMessageMoveModel;
import com.evladex.go.mail.model.MailMessageNestedCondModel;
import com.evladex.go.mail.model.MailMessageProcessModel;
import com.evladex.go.mail.model.MailMessageReadCondModel;
import com.evladex.go.mail.model.MailMessageReadModel;
import com.evladex.go.mail.model.MailMessageRelationWrapModel;
import com.evladex.go.mail.model.MailMessageRuleCondModel;
import com.evladex.go.mail.model.MailMessageSimpleModel;
import com.evladex.go.mail.model.MailMessageTagModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailFilterRepository;
import com.evladex.go.mail.repository.MailTagRepository;
import com.sun.mail.imap.IMAPFolder;

/** Listing, reading and processing the messages of a user's mailbox. */
@Service
public class MailMessageWebService {

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private MailTagRepository tagRepository;

	@Autowired
	private MailFilterRepository filterRepository;

	/**
	 * Used only by `registRule`, to push the saved filters once they are stored.
	 */
	@Autowired
	private MailSettingWebService settingWebService;

	/**
	 * Sets the download headers for the file name that `downloadMessage` chooses.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;

	/** The message of the Message-ID (a notice's sid) in any folder but Trash and Spam, or null. */
	public MailMessageSimpleModel searchMessageBySid(StoreConnectModel model, String sid) {
		// The "all" folder makes the search span folders, so the first message whose Message-ID
		// equals `sid` wins; null when none matches.
		MailMessageListCondModel cond = new MailMessageListCondModel();
		cond.setFolder("all");
		return connector.run(model, store -> messageService.search(store, cond).stream().filter(message -> sid.equals(message.getMessageId()))
				.findFirst().orElse(null));
	}

	public MailMessageListWrapModel getMessageList(Long userId, StoreConnectModel model, MailMessageListCondModel cond) {
		// For a shared folder, `access` returns a model other than the caller's. The comparison is
		// by reference, and only then is the folder name switched to the shared one, so that the
		// search runs inside the other user's store.
		StoreConnectModel access = messageService.access(model, cond.getSharedFlag(), cond.getSharedUserSeq(), cond.getSharedFolderName());
		if (access != model) {
			cond.setFolder(cond.getSharedFolderName());
		}
		// Search yields every match and `page` cuts the page that `cond` asks for, so the whole
		// folder is searched on each page request.
		return connector.run(access, store -> messageService.page(messageService.search(store, cond), cond));
	}

	/** The other messages of the folder from the sender of the message. */
	public MailMessageRelationWrapModel getRelationMessageList(Long userId, StoreConnectModel model, MailMessageReadCondModel cond) {
		MailMessageListCondModel list = new MailMessageListCondModel();
		list.setFolder(cond.getFolderName());
		// The whole folder is listed once and the same list is used both to find the message and
		// to pick its companions.
		List<MailMessageSimpleModel> messages = connector.run(model, store -> messageService.search(store, list));
		// The sender is the message's From text exactly as the search gives it. A uid not in the
		// folder ends in NotFoundException rather than an empty list.
		String from = messages.stream().filter(message -> message.getUid() == cond.getUid()).map(MailMessageSimpleModel::getFrom).findFirst()
				.orElseThrow(() -> new NotFoundException("no message " + cond.getUid()));
		MailMessageRelationWrapModel relation = new MailMessageRelationWrapModel();
		// Only messages whose From text is identical match, and the message itself is left out.
		relation.setMessageList(messages.stream().filter(message -> from.equals(message.getFrom()) && message.getUid() != cond.getUid())
				.collect(Collectors.toList()));
		return relation;
	}

	public Integer getMessageCount(Long userId, StoreConnectModel model, MailMessageListCondModel cond) {
		// Counts every match of the condition, with no paging.
		return connector.run(model, store -> messageService.search(store, cond).size());
	}

	public MailMessageGadgetModel getGadgetMessageList(Long userId, StoreConnectModel model, MailMessageListCondModel cond) {
		// The same paged search as the list, without the shared-folder switch, copied into the
		// gadget model.
		MailMessageListWrapModel list = connector.run(model, store -> messageService.page(messageService.search(store, cond), cond));
		MailMessageGadgetModel gadget = new MailMessageGadgetModel();
		gadget.setMessageList(list.getMessageList());
		gadget.setPageInfo(list.getPageInfo());
		return gadget;
	}

	/** The message, which is then seen (unless it is read in a folder shared with the user). */
	public MailMessageReadModel readMessage(Long userId, StoreConnectModel model, MailMessageReadCondModel cond) {
		return messageService.onMessage(model, cond, (store, folder, message) -> {
			MailMessageReadModel read = toReadModel(new TMailMessage(message));
			// The flag is only written when the callback got the folder opened read-write. A
			// shared folder opened read-only is still readable, and the message stays unseen.
			if (folder.getMode() == Folder.READ_WRITE) {
				message.setFlag(Flag.SEEN, true);
			}
			read.setFolderName(folder.getFullName());
			read.setUid(cond.getUid());
			// Flag state and tags come from the live message, not from `toReadModel`, which only
			// reads headers and body.
			read.setFlagged(message.isSet(Flag.FLAGGED));
			read.setTags(MailMessageService.getTags(message.getFlags()));
			return read;
		});
	}

	/** The message attached at the part. */
	public MailMessageReadModel readNestedMessage(Long userId, StoreConnectModel model, MailMessageNestedCondModel cond) {
		return messageService.onMessage(model, cond, (store, folder, message) -> {
			// `getNested` picks the message attached at `cond.getPart()`. The folder and uid stay
			// those of the outer message, so the client can address it again.
			MailMessageReadModel read = toReadModel(new TMailMessage(message).getNested(cond.getPart()));
			read.setFolderName(folder.getFullName());
			read.setUid(cond.getUid());
			return read;
		});
	}

	/**
	 * Shared by top-level and nested reads. It only reads headers, size, body and attachments, and
	 * changes no flag.
	 */
	private static MailMessageReadModel toReadModel(TMailMessage mail) throws MessagingException, IOException {
		MimeMessage message = mail.getMessage();
		MailMessageReadModel read = new MailMessageReadModel();
		read.setMessageId(message.getMessageID());
		read.setSubject(message.getSubject());
		read.setFrom(MailMessageService.toText(message.getFrom()));
		read.setTo(MailMessageService.toText(message.getRecipients(Message.RecipientType.TO)));
		read.setCc(MailMessageService.toText(message.getRecipients(Message.RecipientType.CC)));
		// The sent date from the header, not the date the server received it.
		read.setDate(message.getSentDate());
		read.setSize(message.getSize());
		read.setContents(mail.getContents());
		read.setAttachList(mail.getAttachments());
		return read;
	}

	/** The message as the mail server keeps it, as text. */
	public void downloadMessageSource(HttpServletResponse response, StoreConnectModel model, MailMessageBasicModel basic) {
		// Writes the raw MIME bytes straight to the response. The callback returns null only
		// because it has to return a value.
		messageService.onMessage(model, basic, (store, folder, message) -> {
			response.setContentType("text/plain; charset=UTF-8");
			try (OutputStream out = response.getOutputStream()) {
				message.writeTo(out);
			}
			return null;
		});
	}

	/** One message as a .eml file, several as a zip of them. */
	public void downloadMessage(HttpServletRequest request, HttpServletResponse response, StoreConnectModel model, MailMessageBasicModel basic) {
		// Every uid is read from the same folder named in `basic`.
		Long[] uids = basic.getUids();
		if (uids == null || uids.length == 0) {
			throw new BadRequestException("no message chosen");
		}
		List<byte[]> emls = new ArrayList<>();
		for (Long uid : uids) {
			// Mutates the caller's model one uid at a time, so after the loop `basic` holds the
			// last uid.
			basic.setUid(uid);
			// Each message is read through its own `onMessage` call. All sources are held in
			// memory before anything is written, so a failure on any uid happens before the
			// response is touched.
			emls.add(messageService.onMessage(model, basic, (store, folder, message) -> source(message)));
		}
		try {
			byte[] file = emls.get(0);
			// Example: uids {7} sends "7.eml" as message/rfc822. Uids {7, 9} sends "messages.zip"
			// holding 7.eml and 9.eml, in the order given.
			if (uids.length > 1) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				// Closing the zip stream writes its central directory, so `toByteArray` must come
				// after the try block.
				try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
					for (int i = 0; i < uids.length; i++) {
						// A uid given twice gives two entries of the same name, which
						// `ZipOutputStream` rejects with an IOException, reported below as a
						// failed download.
						zip.putNextEntry(new ZipEntry(uids[i] + ".eml"));
						zip.write(emls.get(i));
					}
				}
				file = zipped.toByteArray();
			}
			response.setContentType(uids.length > 1 ? "application/zip" : "message/rfc822");
			attachFileHelper.setDownloadResponseHeader(uids.length > 1 ? "messages.zip" : uids[0] + ".eml", request, response);
			response.getOutputStream().write(file);
		} catch (IOException e) {
			// I/O failures while zipping or writing become MailMessageProcessException, keeping
			// the cause.
			throw new MailMessageProcessException("the download failed: " + e.getMessage(), e);
		}
	}

	private static byte[] source(MimeMessage message) throws MessagingException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return out.toByteArray();
	}

	public void moveMessage(StoreConnectModel model, MailMessageMoveModel move) {
		// The target is looked up inside the callback, on the same store the source folder came
		// from.
		messageService.onMessages(model, move.getFolderName(), move.getUids(),
				(store, folder, messages) -> folder.moveMessages(messages, target(store, move.getTargetFolderName())));
	}

	public void copyMessage(StoreConnectModel model, MailMessageCopyModel copy) {
		messageService.onMessages(model, copy.getFolderName(), copy.getUids(),
				(store, folder, messages) -> folder.copyMessages(messages, target(store, copy.getTargetFolderName())));
	}

	/**
	 * Checks that the folder exists before any move or copy, so a wrong name fails with
	 * NotFoundException instead of a mail-server error.
	 */
	private static IMAPFolder target(TMailStore store, String name) throws MessagingException {
		IMAPFolder folder = store.getFolder(name);
		if (!folder.exists()) {
			throw new NotFoundException("no mail folder " + name);
		}
		return folder;
	}

	/** Moves the messages to Trash; in Trash, deletes them for good. */
	public void deleteMessage(Long userId, StoreConnectModel model, MailMessageProcessModel delete) {
		messageService.onMessages(model, delete.getFolderName(), delete.getUids(), (store, folder, messages) -> {
			// The folder is matched by its full name against TMailStore.TRASH. Messages already
			// there are only given the DELETED flag, and everything else is moved to Trash.
			if (TMailStore.TRASH.equals(folder.getFullName())) {
				folder.setFlags(messages, new Flags(Flag.DELETED), true);
			} else {
				folder.moveMessages(messages, store.getFolder(TMailStore.TRASH));
			}
		});
	}

	/** Deletes the messages for good. */
	public void cleanMessage(Long userId, StoreConnectModel model, MailMessageProcessModel clean) {
		// Marks the messages DELETED wherever they are, with no stop in Trash.
		messageService.onMessages(model, clean.getFolderName(), clean.getUids(),
				(store, folder, messages) -> folder.setFlags(messages, new Flags(Flag.DELETED), true));
	}

	/** Puts one of the user's tags on the messages, or takes it off. */
	public void tagMessage(StoreConnectModel model, MailMessageTagModel tag) {
		// The tag must belong to the mailbox's address, compared after trimming and lowercasing. A
		// null id fails before the repository is asked.
		if (tag.getTagId() == null || tagRepository.findByIdAndEmail(tag.getTagId(), model.getEmail().trim().toLowerCase()) == null) {
			throw new NotFoundException("no tag " + tag.getTagId());
		}
		// The IMAP keyword is TAG_FLAG followed by the id, e.g. id 12 gives TAG_FLAG + "12".
		// `remove` clears it instead of setting it.
		messageService.onMessages(model, tag.getFolderName(), tag.getUids(),
				(store, folder, messages) -> folder.setFlags(messages, new Flags(MailMessageService.TAG_FLAG + tag.getTagId()), !tag.isRemove()));
	}

	/** Sets "seen" or "flagged" on or off; the uids of the messages it was set on. */
	public List<String> flagMessage(StoreConnectModel model, MailFlagModel flag) {
		// Only the exact strings "seen" and "flagged" are accepted. Anything else, null included,
		// is a BadRequestException before the store is touched.
		Flag imapFlag = "seen".equals(flag.getFlagType()) ? Flag.SEEN : "flagged".equals(flag.getFlagType()) ? Flag.FLAGGED : null;
		if (imapFlag == null) {
			throw new BadRequestException("no such flag: " + flag.getFlagType());
		}
		// Filled inside the callback, since the lambda cannot return it. The uids are those the
		// folder reports for the messages it actually got.
		List<String> uids = new ArrayList<>();
		messageService.onMessages(model, flag.getFolderName(), flag.getUids(), (store, folder, messages) -> {
			folder.setFlags(messages, new Flags(imapFlag), flag.isOn());
			for (Message message : messages) {
				uids.add(String.valueOf(folder.getUID(message)));
			}
		});
		return uids;
	}

	/** A rule for each sender of the messages: his mail goes to the target folder (the mail server is told); his mail in the folder goes there now. */
	public void registRule(Long userId, StoreConnectModel model, MailMessageRuleCondModel rule) {
		Set<String> senders = new LinkedHashSet<>();
		messageService.onMessages(model, rule.getFolderName(), rule.getUids(), (store, folder, messages) -> {
			// Called for its check only: a missing target folder fails before any filter is saved.
			target(store, rule.getTargetFolderName());
			for (Message message : messages) {
				// Only the first From address counts. It is lowercased, so the set holds each
				// sender once.
				senders.add(((InternetAddress) message.getFrom()[0]).getAddress().toLowerCase());
			}
		});
		for (String sender : senders) {
			// Creates or updates the filter for each sender, so the same sender always ends up
			// with one filter pointing at the newest target.
			MailFilter filter = filterRepository.findFirstByUserIdAndFromAddressIgnoreCase(userId, sender);
			if (filter == null) {
				filter = new MailFilter();
				filter.setUserId(userId);
				filter.setFromAddress(sender);
			}
			filter.setTargetFolder(rule.getTargetFolderName());
			filterRepository.save(filter);
		}
		// Rules go to the mail server only after all filters are saved.
		settingWebService.pushRules(userId);
		MailMessageListCondModel cond = new MailMessageListCondModel();
		cond.setFolder(rule.getFolderName());
		Long[] uids = connector.run(model, store -> messageService.search(store, cond)).stream()
				.filter(message -> senders.stream().anyMatch(sender -> message.getFrom().toLowerCase().contains(sender)))
				.map(MailMessageSimpleModel::getUid).toArray(Long[]::new);
		MailMessageMoveModel move = new MailMessageMoveModel();
		move.setFolderName(rule.getFolderName());
		move.setUids(uids);
		move.setTargetFolderName(rule.getTargetFolderName());
		// Goes through `moveMessage`, which checks the target folder a second time.
		moveMessage(model, move);
	}

	public void registBayesian(Long userId, StoreConnectModel model, String folderName, Long uid, String ruleType) {
		// A single message, reported as spam or ham through `report`.
		report(model, folderName, new Long[] {uid}, ruleType);
	}

	public void messsageFilter(Long userId, StoreConnectModel model, MailMessageFilterModel filter) {
		report(model, filter.getFolderName(), filter.getUids(), filter.getFilterType());
	}

	/** Marks the messages spam ("spam": keyword $Junk, moved to Spam) or not ("ham": $NotJunk, moved to the INBOX). */
	private void report(StoreConnectModel model, String folderName, Long[] uids, String type) {
		// Only "spam" and "ham" pass, checked before the store is opened.
		boolean spam = "spam".equals(type);
		if (!spam && !"ham".equals(type)) {
			throw new BadRequestException("neither spam nor ham: " + type);
		}
		messageService.onMessages(model, folderName, uids, (store, folder, messages) -> {
			// The keyword for the chosen side is set and the opposite one cleared, so a message
			// never keeps both.
			folder.setFlags(messages, new Flags(spam ? "$Junk" : "$NotJunk"), true);
			folder.setFlags(messages, new Flags(spam ? "$NotJunk" : "$Junk"), false);
			IMAPFolder target = store.getFolder(spam ? TMailStore.SPAM : TMailStore.INBOX);
			// Example: spam reported from INBOX is moved to Spam. Spam reported while already in
			// Spam only has its keywords changed.
			if (!target.getFullName().equals(folder.getFullName())) {
				folder.moveMessages(messages, target);
			}
		});
	}

	/** The SHA-256 of the message as the mail server keeps it: it changes when a byte of it does. */
	public String messageIntegrity(Long userId, StoreConnectModel model, String folderName, Long uid) {
		MailMessageBasicModel basic = new MailMessageBasicModel();
		basic.setFolderName(folderName);
		basic.setUid(uid);
		// Hex of the digest over the bytes from `source`, 64 characters.
		return messageService.onMessage(model, basic, (store, folder, message) -> DigestUtils.sha256Hex(source(message)));
	}

	/** Every message the condition selects: seen, unseen, flagged, unflagged, moved, copied, deleted or cleaned. */
	public void allMessageProcess(Long userId, StoreConnectModel model, MailAllSelectCondModel cond) {
		// Groups the matches by folder in the order the search returns them, so each folder gets
		// one batch call.
		Map<String, List<Long>> byFolder = connector.run(model, store -> messageService.search(store, cond)).stream().collect(Collectors
				.groupingBy(MailMessageSimpleModel::getFolderName, LinkedHashMap::new, Collectors.mapping(MailMessageSimpleModel::getUid, Collectors.toList())));
		// `String.valueOf` turns a null type into "null", which falls through to the last branch.
		String type = String.valueOf(cond.getProcessType());
		// An unknown type is rejected on the first folder, before anything changes. With no
		// matches, nothing runs and no error is raised.
		for (Map.Entry<String, List<Long>> folder : byFolder.entrySet()) {
			MailFlagModel process = new MailFlagModel();
			process.setFolderName(folder.getKey());
			process.setUids(folder.getValue().toArray(new Long[0]));
			if (Arrays.asList("seen", "unseen", "flagged", "unflagged").contains(type)) {
				// "unseen" becomes flag "seen" with on=false, and "flagged" stays "flagged" with
				// on=true.
				process.setFlagType(type.replace("un", ""));
				process.setOn(!type.startsWith("un"));
				flagMessage(model, process);
			} else if ("move".equals(type) || "copy".equals(type)) {
				MailMessageCopyModel move = new MailMessageCopyModel();
				move.setFolderName(folder.getKey());
				move.setUids(process.getUids());
				move.setTargetFolderName(cond.getTargetFolderName());
				if ("move".equals(type)) {
					moveMessage(model, move);
				} else {
					copyMessage(model, move);
				}
			} else if ("delete".equals(type)) {
				// The flag model doubles as the process model, since only the folder name and uids
				// are read.
				deleteMessage(userId, model, process);
			} else if ("clean".equals(type)) {
				cleanMessage(userId, model, process);
			} else {
				throw new BadRequestException("no such process: " + type);
			}
		}
	}
}
