package com.evladex.go.mail.service.pub;

import java.io.IOException;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.model.pub.MessageSendCondModel;
import com.evladex.go.mail.model.pub.MessageSendResultModel;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthClientService;

/**
 * Mail sent for a user through the public mail API: from the user's address, over SMTP to the mail
 * server of the system settings (through SystemMailSender).
 */
@Slf4j
@Service
public class MailMessagePublicService {

	@Autowired
	private UserService userService;

	@Autowired
	private OAuthClientService oAuthClientService;

	@Autowired
	private SystemMailSender mailSender;

	/**
	 * Sends the mail from the sender, an active user (of the calling OAuth client's company, for a
	 * company client): one mail to all recipients, or with oneSend "on" one to each; a failed send
	 * comes back as a send error.
	 *
	 * @throws NotFoundException for an unknown or inactive sender
	 * @throws UnauthorizedException for a sender outside the client's company
	 */
	public MessageSendResultModel sendMessage(String sender, MessageSendCondModel cond) {
		User user = StringUtil.isEmpty(sender) ? null : userService.getByEmail(sender);
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		checkClientCompany(user);

		MessageSendResultModel result = new MessageSendResultModel();
		try {
			InternetAddress[] to = InternetAddress.parse(cond.getTo(), true);
			InternetAddress[] cc = InternetAddress.parse(StringUtil.nvl(cond.getCc(), ""), true);
			if ("on".equals(cond.getOneSend())) {
				for (InternetAddress address : ArrayUtils.addAll(to, cc)) {
					result.setMessageId(send(user, cond, new Address[] {address}, new Address[0]));
				}
			} else {
				result.setMessageId(send(user, cond, to, cc));
			}
			log.info("mail sent from {} to {} (client {})", user.getEmail(), cond.getTo(), cond.getClientIp());
		} catch (MessagingException | IOException e) {
			log.warn("mail from {} not sent", user.getEmail(), e);
			result.setSendError(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/** A company OAuth client (of the request's token) sends for users of its company only. */
	private void checkClientCompany(User user) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		Object claim = attributes == null ? null : attributes.getAttribute("oAuthClaim", RequestAttributes.SCOPE_REQUEST);
		if (claim instanceof OAuthClaimModel) {
			OAuthClient client = oAuthClientService.getByClientId(((OAuthClaimModel) claim).getClientId());
			if (client.isCompanyClient() && !client.getCompanyId().equals(user.getCompanyId())) {
				throw new UnauthorizedException("the sender is not of the client's company.");
			}
		}
	}

	private String send(User user, MessageSendCondModel cond, Address[] to, Address[] cc) throws MessagingException, IOException {
		MimeMessage message = mailSender.createMessage();
		message.setFrom(new InternetAddress(user.getEmail(), user.getName(), "UTF-8"));
		message.setRecipients(RecipientType.TO, to);
		message.setRecipients(RecipientType.CC, cc);
		message.setSubject(cond.getSubject(), "UTF-8");
		if ("on".equals(cond.getReceiveNoti())) {
			message.setHeader("Disposition-Notification-To", user.getEmail());
		}
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText(cond.getContent(), "UTF-8", "html".equals(cond.getWriteMode()) ? "html" : "plain");
		multipart.addBodyPart(body);
		List<MultipartFile> files = cond.getAttachFiles();
		if (files != null) {
			for (MultipartFile file : files) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(file.getBytes(),
						StringUtil.nvl(file.getContentType(), "application/octet-stream"))));
				part.setFileName(MimeUtility.encodeText(file.getOriginalFilename(), "UTF-8", null));
				multipart.addBodyPart(part);
			}
		}
		message.setContent(multipart);
		mailSender.send(message);
		return message.getMessageID();
	}
}
