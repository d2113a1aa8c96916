/*
 * Serves the public mail API by turning a sender address into an active user, then passing each
 * call to the web mail services with a store connection built from that user's email. Listing,
 * reading and counting wrap their inputs into the internal condition models, and counting also
 * filters the folder list and sums its counts. Sending builds a MIME message whose body part is
 * followed by uploaded files, stored files and fetched URLs, hands it to the system sender, and
 * can then upload a read copy into Sent. Every public method reaches getSender first, so the
 * calling OAuth client's company check runs before any mailbox work.
 */
package com.evladex.go.mail.service.pub;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags.Flag;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.model.MailFolderModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageListWrapModel;
import com.evladex.go.mail.model.MailMessageReadCondModel;
import com.evladex.go.mail.model.MailMessageReadModel;
import com.evladex.go.mail.model.MailMessageSimpleModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.model.pub.MessageCountCondModel;
import com.evladex.go.mail.model.pub.MessageCountCondModel.FolderBounds;
import com.evladex.go.mail.model.pub.MessageListCondModel;
import com.evladex.go.mail.model.pub.MessageReadCondModel;
import com.evladex.go.mail.model.pub.MessageSendCondModel;
import com.evladex.go.mail.model.pub.MessageSendResultModel;
import com.evladex.go.mail.service.MailFolderWebService;
import com.evladex.go.mail.service.MailMessageService;
import com.evladex.go.mail.service.MailMessageWebService;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthClientService;

/**
 * The public mail API: a user's mail (named by his address) listed, read and counted in his
 * mailbox, and mail sent from his address over SMTP to the mail server of the system settings
 * (through SystemMailSender), kept in his Sent with saveSent "on".
 */
@Slf4j
@Service
public class MailMessagePublicService {

	@Autowired
	private UserService userService;

	@Autowired
	private OAuthClientService oAuthClientService;

	/**
	 * Creates and sends the outgoing MIME messages.
	 */
	@Autowired
	private SystemMailSender mailSender;

	/**
	 * Opens the sender's mail store for the copy kept in Sent.
	 */
	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private MailMessageWebService messageWebService;

	@Autowired
	private MailFolderWebService folderWebService;

	/**
	 * Sends the mail from the sender, an active user (of the calling OAuth client's company, for a
	 * company client): one mail to all recipients, or with oneSend "on" one to each; a failed send
	 * comes back as a send error.
	 *
	 * @throws NotFoundException for an unknown or inactive sender
	 * @throws UnauthorizedException for a sender outside the client's company
	 */
	public MessageSendResultModel sendMessage(String sender, MessageSendCondModel cond) {
		// Runs before the try, so an unknown sender or a company mismatch is thrown rather than
		// returned as a send error.
		User user = getSender(sender);

		MessageSendResultModel result = new MessageSendResultModel();
		try {
			// Strict parsing: a malformed address raises an AddressException, which is a
			// MessagingException, so it comes back as a send error before anything is sent.
			InternetAddress[] to = InternetAddress.parse(cond.getTo(), true);
			// A null Cc becomes an empty string, which parses to no addresses.
			InternetAddress[] cc = InternetAddress.parse(cond.getCc() == null ? "" : cond.getCc(), true);
			if ("on".equals(cond.getOneSend())) {
				// Sends one mail per address, To and Cc alike, each with that address as its only
				// To. With 2 To and 1 Cc, three mails go out and the result keeps the third one's
				// id, since each pass overwrites it. A failure partway through leaves the earlier
				// mails sent while the result reports an error.
				for (InternetAddress address : ArrayUtils.addAll(to, cc)) {
					result.setMessageId(send(user, cond, new Address[] {address}, new Address[0]));
				}
			} else {
				// Sends a single mail carrying the parsed To and Cc lists.
				result.setMessageId(send(user, cond, to, cc));
			}
			log.info("mail sent from {} to {} (client {})", user.getEmail(), cond.getTo(), cond.getClientIp());
		} catch (MessagingException | IOException e) {
			// Only messaging and I/O failures, such as a refused attachment URL or an unreadable
			// upload, become a send error; other exceptions propagate to the caller.
			log.warn("mail from {} not sent", user.getEmail(), e);
			result.setSendError(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	public MessageSendResultModel sendMessagePreVersion(String sender, MessageSendCondModel cond) {
		return sendMessage(sender, cond);
	}

	/** The sender's messages of the folder (fn; "all": every folder but Trash and Spam), a page of them. */
	public MailMessageListWrapModel listMessage(String sender, MessageListCondModel cond) {
		User user = getSender(sender);
		MailMessageListCondModel list = new MailMessageListCondModel();
		list.setFolder(cond.getFolderName());
		list.setFlag(cond.getFlag());
		list.setPage(cond.getPage());
		list.setOffset(cond.getPageBase());
		return messageWebService.getMessageList(user.getId(), new StoreConnectModel(user.getEmail()), list);
	}

	public List<MailMessageSimpleModel> listMessagePrevVersion(String sender, MessageListCondModel cond) {
		// Drops the paging wrapper and returns only the page's messages.
		return listMessage(sender, cond).getMessageList();
	}

	public MailMessageReadModel readMessage(String sender, MessageReadCondModel cond) {
		User user = getSender(sender);
		MailMessageReadCondModel read = new MailMessageReadCondModel();
		read.setFolderName(cond.getFolderName());
		read.setUid(cond.getUid());
		return messageWebService.readMessage(user.getId(), new StoreConnectModel(user.getEmail()), read);
	}

	public MailMessageReadModel readMessagePrevVersion(String sender, MessageReadCondModel cond) {
		return readMessage(sender, cond);
	}

	/** The messages and unread ones of the folder named, or of the folders of the bounds, with each folder's counts. */
	public Map<String, Object> countMessage(String sender, MessageCountCondModel cond) {
		User user = getSender(sender);
		// When a folder name is given, only folders whose full name matches it, ignoring case, are
		// kept, whatever the bounds. Otherwise ALL keeps every folder, USER keeps folders not in
		// TMailStore.DEFAULT_FOLDERS, and any other bound, null included, keeps only the default
		// folders. For USER the test is true != contains; for other bounds it is false !=
		// contains.
		List<MailFolderModel> folders = folderWebService.getMailFolderInfo(user.getId(), new StoreConnectModel(user.getEmail())).stream()
				.filter(folder -> StringUtil.isNotEmpty(cond.getFolderName()) ? folder.getFullName().equalsIgnoreCase(cond.getFolderName())
						: cond.getFolderBounds() == FolderBounds.ALL || (cond.getFolderBounds() == FolderBounds.USER) != TMailStore.DEFAULT_FOLDERS.contains(folder.getFullName()))
				.collect(Collectors.toList());
		// Insertion order puts total, unseen, then folders; folders of 10/2 and 5/1 messages give
		// a total of 15 and unseen of 3.
		Map<String, Object> count = new LinkedHashMap<>();
		count.put("total", folders.stream().mapToInt(MailFolderModel::getTotal).sum());
		count.put("unseen", folders.stream().mapToInt(MailFolderModel::getUnseen).sum());
		count.put("folders", folders);
		return count;
	}

	/** The count of the old API (its usecase picked fields the count now holds all of). */
	public Map<String, Object> countMessagePreVersion(String sender, MessageCountCondModel cond, String usecase, String vtype) {
		return countMessage(sender, cond);
	}

	/** The active user of the address (of the calling OAuth client's company, for a company client). */
	private User getSender(String sender) {
		// An empty or null address is refused without a lookup; an unknown or inactive user gets
		// the same not-found error.
		User user = StringUtil.isEmpty(sender) ? null : userService.getByEmail(sender);
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		// Runs only after the user is found, because it compares that user's company.
		checkClientCompany(user);
		return user;
	}

	/** A company OAuth client (of the request's token) sends for users of its company only. */
	private void checkClientCompany(User user) {
		// Outside a servlet request there are no attributes, so the check is skipped; it is also
		// skipped when no claim model was stored under oAuthClaim for this request.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		Object claim = attributes == null ? null : attributes.getAttribute("oAuthClaim", RequestAttributes.SCOPE_REQUEST);
		if (claim instanceof OAuthClaimModel) {
			OAuthClient client = oAuthClientService.getByClientId(((OAuthClaimModel) claim).getClientId());
			// Only a company client is limited; other clients may act for users of any company.
			if (client.isCompanyClient() && !client.getCompanyId().equals(user.getCompanyId())) {
				throw new UnauthorizedException("the sender is not of the client's company.");
			}
		}
	}

	/**
	 * Builds one MIME message and sends it, returning its Message-ID. The multipart holds the text
	 * body first, then uploaded files, then stored files from attachedList, then URL attachments,
	 * each group in the order given. A failure while building throws before mailSender.send is
	 * reached.
	 */
	private String send(User user, MessageSendCondModel cond, Address[] to, Address[] cc) throws MessagingException, IOException {
		MimeMessage message = mailSender.createMessage();
		// The display name is encoded as UTF-8 so that non-ASCII names survive in the From header.
		message.setFrom(new InternetAddress(user.getEmail(), user.getName(), "UTF-8"));
		message.setRecipients(RecipientType.TO, to);
		// An empty array, as in one-by-one sending, leaves the message without a Cc.
		message.setRecipients(RecipientType.CC, cc);
		message.setSubject(cond.getSubject(), "UTF-8");
		// Asks the receiving client to return a read receipt to the sender.
		if ("on".equals(cond.getReceiveNoti())) {
			message.setHeader("Disposition-Notification-To", user.getEmail());
		}
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		// Any writeMode other than "html", null included, sends the body as text/plain.
		body.setText(cond.getContent(), "UTF-8", "html".equals(cond.getWriteMode()) ? "html" : "plain");
		multipart.addBodyPart(body);
		List<MultipartFile> files = cond.getAttachFiles();
		if (files != null) {
			for (MultipartFile file : files) {
				MimeBodyPart part = new MimeBodyPart();
				// Uploads are copied into memory; a missing content type falls back to
				// application/octet-stream.
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(file.getBytes(),
						StringUtil.nvl(file.getContentType(), "application/octet-stream"))));
				// Non-ASCII file names are encoded as RFC 2047 words; ASCII names stay as they
				// are.
				part.setFileName(MimeUtility.encodeText(file.getOriginalFilename(), "UTF-8", null));
				multipart.addBodyPart(part);
			}
		}
		// A null list is treated as empty, as attachUrls is below.
		for (String path : cond.getAttachedList() == null ? new String[0] : cond.getAttachedList()) {
			MimeBodyPart part = new MimeBodyPart();
			// The file the helper returns for the path is attached under that file's own name.
			part.attachFile(attachFileHelper.getTempFile(null, path));
			multipart.addBodyPart(part);
		}
		for (String url : cond.getAttachUrls() == null ? new String[0] : cond.getAttachUrls()) {
			MimeBodyPart part = new MimeBodyPart();
			// The URL is checked first, so a non-http(s) address fails the whole send before
			// anything goes out.
			URL target = checkAttachUrl(url);
			// The URL's content is fetched only when the message is written out, that is, during
			// sending.
			part.setDataHandler(new DataHandler(target));
			// The part is named after the last segment of the URL path: a path of /a/b/report.pdf
			// gives report.pdf.
			part.setFileName(MimeUtility.encodeText(FilenameUtils.getName(target.getPath()), "UTF-8", null));
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
		mailSender.send(message);
		// The copy is kept only after a successful send, and it is flagged seen so that it does
		// not count as unread in Sent.
		if ("on".equals(cond.getSaveSent())) {
			message.setFlag(Flag.SEEN, true);
			try {
				connector.run(new StoreConnectModel(user.getEmail()), store -> messageService.uploadMessage(store, TMailStore.SENT, new TMailMessage(message)));
			} catch (BaseException e) {
				// A failed upload is only logged: the mail has already gone out, so the caller
				// still gets its id and no send error.
				log.warn("the mail from {} is sent but not kept in Sent", user.getEmail(), e);
			}
		}
		return message.getMessageID();
	}

	/** The attachment URL, an http or https one. */
	private URL checkAttachUrl(String url) throws IOException {
		// A malformed URL throws MalformedURLException, itself an IOException, so it also ends as
		// a send error; other protocols, such as file or ftp, are refused below.
		URL target = new URL(url);
		if (!"http".equalsIgnoreCase(target.getProtocol()) && !"https".equalsIgnoreCase(target.getProtocol())) {
			throw new IOException("the attachment URL is not http or https: " + url);
		}
		return target;
	}
}
