/*
 * Exposes two POST endpoints that take a compose-condition body, fill it with values derived from
 * the servlet request, and pass it to the send web service together with the session user id and
 * IMAP access model. Both endpoints fill the same three values, a mobile-rendering flag and plain
 * and SSL root URLs each joined with the context path, before calling sendMessage. The send
 * endpoint returns the service result as is. The autosave endpoint makes the same service call but
 * reduces the result to a success flag, message id and UTC timestamp.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.DateTimeUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.model.MailMessageAutoSaveModel;
import com.evladex.go.mail.model.MailMessageSendCondModel;
import com.evladex.go.mail.model.MailMessageSendResultModel;
import com.evladex.go.mail.service.MailMessageSendWebService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailMessageSendController extends BaseMailController {
    @Autowired
    private MailMessageSendWebService webService;
    @Autowired
    private WebAccessService webAccessService;
    
    /**
     * 메일을 발송한다.
     *
     * @param cond the cond
     * @param request the request
     * @return mail message send model
     */
    @RequestMapping(value = "/mail/message/send", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<MailMessageSendResultModel> messageSend(@RequestBody MailMessageSendCondModel cond, HttpServletRequest request) {
    	// These fields are set before the service call so that sendMessage sees them; the autosave
    	// endpoint repeats the same three steps, so any change here should be mirrored there.
    	cond.setMobile(webAccessService.isMobileVersionRendering(request));
    	// Root URLs are built from the incoming request plus the application context path, so the
    	// value depends on the host the request reached.
    	cond.setHostUrl(WebUtil.getServerRootUrl(request) + ContextPathHolder.getContextPath());
    	cond.setSslUrl(WebUtil.getSslServerRootUrl(request) + ContextPathHolder.getContextPath());
        return buildResponse(webService.sendMessage(getSessionUserId(), getImapAccessModel(), cond));
    }

    @RequestMapping(value = "/mail/message/autosave", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<MailMessageAutoSaveModel> messageAutoSave(@RequestBody MailMessageSendCondModel cond, HttpServletRequest request) {
    	cond.setMobile(webAccessService.isMobileVersionRendering(request));
    	cond.setHostUrl(WebUtil.getServerRootUrl(request) + ContextPathHolder.getContextPath());
    	cond.setSslUrl(WebUtil.getSslServerRootUrl(request) + ContextPathHolder.getContextPath());
    	
    	// Autosave goes through the same sendMessage call as a normal send and differs only in how
    	// the result is reported.
    	MailMessageSendResultModel model = webService.sendMessage(getSessionUserId(), getImapAccessModel(), cond);
    	MailMessageAutoSaveModel autoSaveModel = new MailMessageAutoSaveModel();
    	// Success is true only when neither error flag is set; a save error alone, with no send
    	// error, still yields false.
    	autoSaveModel.setSuccess(!model.isSendError() && !model.isSaveError());
    	autoSaveModel.setMessageId(model.getMessageId());
    	// The timestamp is the controller's current time at response, not a value taken from the
    	// service result.
    	autoSaveModel.setUpdateTimeUtc(DateTimeUtil.toUTCString(new Date()));
        return buildResponse(autoSaveModel);
    }
}
