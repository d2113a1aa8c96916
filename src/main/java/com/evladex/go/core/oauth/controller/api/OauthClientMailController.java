/*
 * Exposes a POST endpoint under the inherited /client/rs prefix that sends a mail message for a
 * given sender. Request parameters and optional multipart attachments are copied into a
 * send-condition model, along with the caller's IP and the server's base URL. That model and the
 * sender go to the public mail service, and the service's result becomes the response body.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.mail.model.pub.MessageSendCondModel;
import com.evladex.go.mail.model.pub.MessageSendResultModel;
import com.evladex.go.mail.service.pub.MailMessagePublicService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@AllArgsConstructor
public class OauthClientMailController extends OauthClientController{

	private static final Logger log = LoggerFactory.getLogger(OauthClientMailController.class);

	private final MailMessagePublicService mailMessagePublicService;

	/**
	 * Optional values arrive as strings with defaults: editmode is html, onesend is off,
	 * receivenoti is on, savesent is on, and contents is empty. When cc and attaches are omitted
	 * they stay null.
	 */
	@RequestMapping(value = "/mail/send", method = {RequestMethod.POST})
	@ResponseBody
	public MessageSendResultModel sendMail(HttpServletRequest request,
							   @RequestParam("sender") String sender,
							   @RequestParam("to") String to,
							   @RequestParam(value = "cc", required = false) String cc,
							   @RequestParam("subject") String subject,
							   @RequestParam(value = "contents", required = false, defaultValue = "") String content,
							   @RequestParam(value = "editmode", required = false, defaultValue ="html") String writeMode,
							   @RequestParam(value = "onesend", required = false, defaultValue = "off") String oneSend,
							   @RequestParam(value = "receivenoti", required = false, defaultValue = "on") String receiveNoti,
							   @RequestParam(value = "savesent", required = false, defaultValue = "on") String savesent,
							   @RequestPart(value = "attaches", required = false) List<MultipartFile> attaches) {

		MessageSendCondModel cond = new MessageSendCondModel();

		// The IP comes from the servlet request through the shared web utility, so it reflects
		// whatever that utility reads from this request.
		cond.setClientIp(WebUtil.getClientIp(request));
		// The server root URL and the context path are joined as they are, with no separator added
		// here.
		cond.setHostUrl(WebUtil.getServerRootUrl(request) + ContextPathHolder.getContextPath());
		cond.setTo(to);
		cond.setCc(cc);
		cond.setSubject(subject);
		cond.setContent(content);
		cond.setWriteMode(writeMode);
		cond.setOneSend(oneSend);
		cond.setReceiveNoti(receiveNoti);
		cond.setSaveSent(savesent);
		// A null list is passed through unchanged when the request has no attaches part.
		cond.setAttachFiles(attaches);

		// Every request through this endpoint is flagged as a system send, whatever parameters it
		// carries.
		cond.setSystemSend(true);

		// The sender is passed to the service on its own and is never stored in cond.
		return mailMessagePublicService.sendMessage(sender, cond);
	}
}
