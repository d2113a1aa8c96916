/*
 * Exposes four endpoints for the session user's POP3 download feature, each delegating to
 * MailPop3WebService with the session user id. A GET lists download entries, while POSTs order,
 * run or reset them; ordering and reset name an account by host and id. The GET and POST on
 * /mail/pop3/download share a path and differ only by HTTP method.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.model.MailPop3DownloadModel;
import com.evladex.go.mail.service.MailPop3WebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailPop3Controller extends BaseMailController {
    @Autowired
    private MailPop3WebService webService;

    /**
     * Same path as the POST that runs the download; Spring selects between them by request method.
     */
    @RequestMapping(value = "/mail/pop3/download", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<List<MailPop3DownloadModel>> pop3List() {
        return buildResponse(webService.list(getSessionUserId()));
    }
    
    /**
     * Both parameters are required, so Spring rejects a request lacking either before this method
     * runs.
     */
    @RequestMapping(value = "/mail/pop3/download/order", method = RequestMethod.POST)
    public @ResponseBody Response pop3Download(
    		@RequestParam(value = "pop3Host", required = true) String pop3Host,
    		@RequestParam(value = "pop3Id", required = true) String pop3Id) {
    	webService.order(getSessionUserId(), pop3Host, pop3Id);
    	return buildOkResponse();
    }
    
    @RequestMapping(value = "/mail/pop3/download", method = RequestMethod.POST)
    public @ResponseBody Response pop3DownloadExecute() {
    	// The only endpoint here that also passes the IMAP access model to the service.
    	webService.download(getSessionUserId(), getImapAccessModel());
    	return buildOkResponse();
    }
    
    @RequestMapping(value = "/mail/pop3/reset", method = RequestMethod.POST)
    public @ResponseBody Response pop3Status(
    		@RequestParam(value = "pop3Host", required = true) String pop3Host,
    		@RequestParam(value = "pop3Id", required = true) String pop3Id) {
    	// Identifies the account by host and id in the same way as the order endpoint.
    	webService.reset(getSessionUserId(), pop3Host, pop3Id);
    	return buildOkResponse();
    }
}
