/*
 * Shows a password-protected mail message page and serves its attachments. readSecureMessage
 * decrypts the "param" value into key:value pairs (userseq, folder, msgid), builds a read
 * condition with the client IP and password, and gets the message from the service. It then puts
 * an auth key on the model, made by encrypting the client IP, user seq, encrypted folder name and
 * uid. downloadSecureAttach builds the same key from its own parameters and the caller's IP, and
 * serves the file only when it equals the authKey sent. This ties a download to the IP and message
 * the page was read with.
 */
package com.evladex.go.mail.controller.front;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.front.FrontController;
import com.evladex.go.mail.model.MailAttachBasicModel;
import com.evladex.go.mail.model.MailMessageBean;
import com.evladex.go.mail.model.MailSecureMessageReadCondModel;
import com.evladex.go.mail.service.MailSecureMessageWebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class SecureMailController extends FrontController {
	private static final Logger log = LoggerFactory.getLogger(SecureMailController.class);

	/**
	 * Reads the message for the page and streams attachments straight into the response.
	 */
	@Autowired private MailSecureMessageWebService mailSecureMessageWebService;
	/**
	 * Turns exception message keys into display text for the error view.
	 */
	@Autowired private MessageSourceHelper messageSourceHelper;
	
	/**
	 * Both paths and both HTTP methods reach this handler. On success the view is
	 * mail/secureMessage. Any exception is caught below, so the caller gets error/alertBack with
	 * errorMsg instead.
	 */
	@RequestMapping(value = {"/app/mail/secure/message/read", "/mail/mail/readSecureMessage.do"}, method = {RequestMethod.POST, RequestMethod.GET})
	public String readSecureMessage(
			@RequestParam(value = "locale", defaultValue = "ko", required = false) String locale,
			@RequestParam(value = "param", required = true) String param,
			@RequestParam(value = "password", required = true) String password,
			HttpServletRequest request, HttpServletResponse response, Model model) throws IOException {
		try {
			// 파라미터 복호화
			param = SecureUtil.decrypt("AES", "<AES_SECRET_KEY>", param);
			// After decryption, param must look like "userseq:7;folder:F;msgid:M".
			Map<String, String> paramMap = getParamMap(param);
			
			// If userseq is missing, parseLong(null) throws NumberFormatException. The generic
			// catch below handles it.
			long mailUserSeq = Long.parseLong(paramMap.get("userseq"));
			
			MailSecureMessageReadCondModel cond = new MailSecureMessageReadCondModel();
			cond.setClientIp(WebUtil.getClientIp(request));
			cond.setMailUserSeq(mailUserSeq);
			cond.setFolderName(paramMap.get("folder"));
			cond.setMessageId(paramMap.get("msgid"));
			// The password the user typed is passed to the service as given, inside the condition.
			cond.setPassword(password);
			
			// 메시지 읽기
			MailMessageBean messageBean = mailSecureMessageWebService.readMessage(cond);
			
			// 메시지 데이터
			model.addAttribute("message", messageBean);
			
			// 첨부파일 다운로드시 위조 체크용 인증키
			model.addAttribute("mailUserSeq", mailUserSeq);
			// The key uses the bean's folderEncName and uid, not the folder from param. The
			// download link must send these same values as folderName and uid, from the same IP,
			// or the comparison there fails.
			model.addAttribute("authKey", makeSecureAuthKey(cond.getClientIp(), mailUserSeq, messageBean.getFolderEncName(), messageBean.getUid()));
			
			// Shared page attributes are added only on this success path. The error view does not
			// get them.
			setDefaultInfo(model, false);
			setProfile(model);
			setBrandName(model);
			setDeviceType(model, request);
			
			return "mail/secureMessage";
		} catch (BadRequestException e) {
			log.error("read secure message error~!!", e);
			
			// BadRequestException carries its own message key, so the user sees the specific
			// reason.
			model.addAttribute("errorMsg", messageSourceHelper.getMessage(e.getExceptionMessage().getMessageKey()));
			
			return "error/alertBack";
		} catch (Exception e) {
			log.error("read secure message error~!!", e);
			
			// Any other failure gets the generic mail-processing message. This covers decryption,
			// a malformed param, or a null message bean.
			model.addAttribute("errorMsg", messageSourceHelper.getMessage(ExceptionMessageKey.MAIL_PROCESS_FAIL.getMessageKey()));
			
			return "error/alertBack";
		}
	}

	@RequestMapping(value = {"/app/mail/secure/attach/download", "/mail/mail/downloadAttachSecure.do"}, method = RequestMethod.GET)
	public void downloadSecureAttach(
			@RequestParam(value = "authKey", required = true) String authKey,
			@RequestParam(value = "mailUserSeq", required = true) Long mailUserSeq,
			@RequestParam(value = "folderName", required = true) String folderName,
			@RequestParam(value = "uid", required = true) Long uid,
			@RequestParam(value = "part", required = false) String part,
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "tnefKey", required = false) String tnefKey,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The IP must be the one used when the page was read, or the keys differ.
		String clientIp = WebUtil.getClientIp(request);
		String secureAuthKey = makeSecureAuthKey(clientIp, mailUserSeq, folderName, uid);

		// 위조 체크
		if (!secureAuthKey.equals(authKey)) {
			// Unlike the read handler, this method does not catch the exception, so it leaves the
			// method.
			throw new BadRequestException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		
		// 위조가 아닌경우 첨부파일 다운로드
		MailAttachBasicModel attachModel = new MailAttachBasicModel();
		attachModel.setFolderName(folderName);
		attachModel.setUid(uid);
		attachModel.setPart(part);
		
		// Only type "tnef" takes the TNEF path, and tnefKey is set only there. Any other or
		// missing type uses the normal download.
		if ("tnef".equals(type)) {
			attachModel.setTnefKey(tnefKey);
			
			mailSecureMessageWebService.downloadTnefAttachment(request, response, mailUserSeq, attachModel);
		} else {
			mailSecureMessageWebService.downloadAttachment(request, response, mailUserSeq, attachModel);
		}
	}
	
	private String makeSecureAuthKey(String clientIp, long mailUserSeq, String folderEncName, long uid) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(clientIp).append(mailUserSeq).append(folderEncName).append(uid);

		return SecureUtil.encrypt("AES", "<AES_SECRET_KEY>", sb.toString());
	}

	/**
	 * Splits on ";" and then on ":", keeping the first two pieces. A segment with no ":" throws
	 * ArrayIndexOutOfBoundsException. Text after a second ":" is dropped. A repeated key keeps its
	 * last value.
	 */
	private Map<String, String> getParamMap(String paramStr) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String[] paramArray = paramStr.split(";");
		
		for(String param : paramArray) {
			String[] data = param.split(":");
			
			paramMap.put(data[0], data[1]);
		}

		return paramMap;
	}
}
