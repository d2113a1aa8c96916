/*
 * Serves a big-attachment download link. The encrypted "param" value is decrypted into email and
 * uid pairs, and the email is resolved to a user and a mail account. The attachment record is then
 * checked for deletion, download limit and expiry before the file is streamed to the response. On
 * success the handler returns null because the file is written to the response directly; any
 * failure renders "error/alertBack" with a localized message. When the download limit is switched
 * on, the record's counter is increased and saved before streaming.
 */
package com.evladex.go.mail.controller.front;

import com.evladex.go.common.util.DateTimeUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.front.FrontController;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.domain.MailBigAttach;
import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.exception.MailMessageProcessException;
import com.evladex.go.mail.exception.MailUserException;
import com.evladex.go.mail.service.MailBigAttachService;
import com.evladex.go.mail.service.MailUserManager;

import java.util.Date;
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
public class BigAttachController extends FrontController {

	private static final Logger log = LoggerFactory.getLogger(BigAttachController.class);
	
	@Autowired
	private UserService userService;
	@Autowired
	private MailBigAttachService mailBigAttachService;
	@Autowired
	private ConfigProvider configProvider;
	@Autowired
	private MessageSourceHelper messageHelper;
	@Autowired
	private MailUserManager mailUserManager;
	
	@RequestMapping(value = { "/app/mail/bigattach/download", "/mail/mail/downloadBigAttach.do" }, method = RequestMethod.GET)
	public String downloadBigAttach( @RequestParam(value = "param", required = true) String decryptTmp, 
									HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
		try {
			try {
				// Decryption first tries one key and, on any exception, retries with a second; if
				// that also fails, the exception reaches the generic catch at the end.
				decryptTmp = SecureUtil.decrypt("AES", "PLACEHOLDER_KEY1", decryptTmp);
			} catch (Exception e) {
				decryptTmp = SecureUtil.decrypt("AES", "PLACEHOLDER_KEY2", decryptTmp);
			}
			
			Map<String, String> paramMap = getParamMap(decryptTmp);
			String email = paramMap.get("email");
			String messageUid = paramMap.get("uid");
			
			MailUser mailUser = null;
			// The email is looked up as a portal user first; if none exists, the mail account is
			// looked up directly and mapped back to a user, and a lookup failure there becomes the
			// generic "bigattach.14" message.
			User user = userService.getByEmail(email);
			
			if (user == null) {
				try {
					mailUser = mailUserManager.getByEmail(email);
					user = userService.getByMailUser(mailUser);
				} catch (MailUserException e) {
					log.error(e.getMessage(), e);
					throw new MailMessageProcessException(messageHelper.getMessage("bigattach.14"));
				}
			} else {
				mailUser = user.getMailUser();
			}
			
			if(mailUser == null){
				throw new MailMessageProcessException(messageHelper.getMessage("bigattach.14"));
			}
			
			MailBigAttach mailBigAttach = mailBigAttachService.getBigAttach(mailUser, messageUid);
			if(mailBigAttach == null || mailBigAttach.isDeleted()){
				throw new MailMessageProcessException(messageHelper.getMessage("bigattach.08"));
			}
			
			// Only the exact value "on", ignoring case, turns the limit on; any other or missing
			// value skips both the check and the counter update below.
			boolean useDownloadLimit = "on".equalsIgnoreCase(configProvider.getServiceConfig("bigattach_download_limited"));
			if(useDownloadLimit){
				int limitCount = Integer.parseInt(configProvider.getServiceConfig("bigattach_download"));
				// The count is checked before it is increased, so with a limit of 3 a record
				// already downloaded 3 times is refused, while one at 2 is allowed and goes to 3.
				if(limitCount <= mailBigAttach.getDownloadCount()){
					throw new MailMessageProcessException(messageHelper.getMessage("bigattach.01"));	
				}
			}
			
			// Both values are yyyyMMdd numbers, so numeric order matches calendar order; an
			// attachment whose expiry day is today still downloads because only a strictly earlier
			// value fails.
			long expireTime = Long.parseLong(mailBigAttach.getExpireTime());
			long todayTime = Long.parseLong(DateTimeUtil.getStringFromDate(new Date(), "yyyyMMdd"));
			
			if(expireTime < todayTime){
				throw new MailMessageProcessException(messageHelper.getMessage("bigattach.02"));
			}
			
			if(useDownloadLimit){
				mailBigAttach.addDownloadCount();
				mailBigAttachService.saveBigAttachInfo(mailBigAttach);
			}
			
			mailBigAttachService.downloadBigAttachFile(request, response, user, Long.parseLong(messageUid));
	
			return null;
		} catch (MailMessageProcessException e) {
			log.error("read secure message error~!!", e);
			model.addAttribute("errorMsg", e.getMessage());
			return "error/alertBack";
		} catch (Exception e) {
			log.error("read secure message error~!!", e);
			model.addAttribute("errorMsg", messageSourceHelper.getMessage("bigattach.14"));
			return "error/alertBack";
		}
	}

	/**
	 * Splits "k1=v1&k2=v2" into a map; a later duplicate key overwrites an earlier one, and a
	 * value is cut at its next '='. A pair without '=' or with an empty value throws
	 * ArrayIndexOutOfBoundsException, which the caller turns into the generic error.
	 */
	private Map<String, String> getParamMap(String decryptTmp) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String[] paramArray = decryptTmp.split("&");
		
		for(String param : paramArray){
			String[] data = param.split("=");
			paramMap.put(data[0], data[1]);
		}
		
		return paramMap;
	}

}
