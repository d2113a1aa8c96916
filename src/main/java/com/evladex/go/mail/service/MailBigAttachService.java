package com.evladex.go.mail.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailBigAttach;
import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.domain.model.MailBigAttachModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailBigAttachRepository;
import com.sun.mail.imap.IMAPFolder;

/**
 * Big attachments: each file is kept as a message of the mailbox's big attachment folder (its uid
 * names the file), with a row that counts its downloads until its expiry; the mail that carries it
 * holds a link (the address and uid, encrypted as BigAttachController reads them).
 */
@Service
public class MailBigAttachService {

	public static final String BIG_ATTACH_FOLDER = "BigAttach";
	/** The key BigAttachController decrypts the link's param with first. */
	private static final String LINK_KEY = "PLACEHOLDER_KEY1";

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private MailBigAttachRepository repository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private SystemMailSender mailSender;

	@Autowired
	private ConfigProvider configProvider;

	/** Keeps the temp file (folderPath) as a message of the big attachment folder; its uid there. */
	public int uploadBigAttachFile(Long userId, StoreConnectModel model, MailBigAttachModel attach) {
		return connector.run(model, store -> {
			IMAPFolder folder = store.getFolder(BIG_ATTACH_FOLDER);
			if (!folder.exists()) {
				folder.create(Folder.HOLDS_MESSAGES);
			}
			MimeMessage message = mailSender.createMessage();
			message.setSubject(attach.getFileName(), "UTF-8");
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(attachFileHelper.getTempFile(null, attach.getFolderPath()), "application/octet-stream", "base64");
			part.setFileName(MimeUtility.encodeText(attach.getFileName(), "UTF-8", null));
			message.setContent(new MimeMultipart(part));
			message.saveChanges();
			return (int) messageService.uploadMessage(store, BIG_ATTACH_FOLDER, new TMailMessage(message));
		});
	}

	/** Keeps the file's row, to expire after the days of the setting "bigattach_expire_days" (30) from now. */
	public MailBigAttach saveBigAttachInfo(Long userId, long messageUid, String fileName, long fileSize) {
		List<MailBigAttach> kept = repository.findByUserIdAndMessageUidIn(userId, Collections.singletonList(String.valueOf(messageUid)));
		MailBigAttach attach = kept.isEmpty() ? new MailBigAttach() : kept.get(0);
		attach.setUserId(userId);
		attach.setMessageUid(String.valueOf(messageUid));
		attach.setFileName(fileName);
		attach.setFileSize(fileSize);
		int days = Integer.parseInt(StringUtil.nvl(configProvider.getServiceConfig("bigattach_expire_days"), "30"));
		attach.setExpireTime(LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE));
		return repository.save(attach);
	}

	public MailBigAttach saveBigAttachInfo(MailBigAttach attach) {
		return repository.save(attach);
	}

	public MailBigAttach getBigAttach(MailUser mailUser, String messageUid) {
		List<MailBigAttach> kept = repository.findByUserIdAndMessageUidIn(mailUser.getUser().getId(), Collections.singletonList(messageUid));
		return kept.isEmpty() ? null : kept.get(0);
	}

	/** Sends the file of the user's big attachment folder's message as a download. */
	public void downloadBigAttachFile(HttpServletRequest request, HttpServletResponse response, User user, long messageUid) {
		connector.run(new StoreConnectModel(user.getEmail()), store -> {
			IMAPFolder folder = store.open(BIG_ATTACH_FOLDER, Folder.READ_ONLY);
			try {
				Part file = new TMailMessage(store.getMessage(folder, messageUid)).getPart("1");
				response.setContentType("application/octet-stream");
				attachFileHelper.setDownloadResponseHeader(TMailMessage.getFileName(file), request, response);
				try (InputStream in = file.getInputStream(); OutputStream out = response.getOutputStream()) {
					StreamUtils.copy(in, out);
				}
			} finally {
				folder.close(false);
			}
			return null;
		});
	}

	/** The download links of the big attachments, as HTML for the end of a message. */
	public String makeLinks(User user, List<MailBigAttachModel> attaches, String hostUrl) throws UnsupportedEncodingException {
		StringBuilder links = new StringBuilder("<div class=\"bigattach\">");
		for (MailBigAttachModel attach : attaches) {
			String param;
			try {
				param = SecureUtil.encrypt("AES", LINK_KEY, "email=" + user.getEmail() + "&uid=" + attach.getMessageUid());
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			links.append("<p><a href=\"").append(hostUrl).append("/app/mail/bigattach/download?param=").append(URLEncoder.encode(param, "UTF-8"))
					.append("\">").append(StringEscapeUtils.escapeHtml(attach.getFileName())).append("</a> (").append(attach.getFileSize()).append(" bytes)</p>");
		}
		return links.append("</div>").toString();
	}
}
