/*
 * Exposes three GET endpoints that hand external-email requests to UserExternalEmailService. The
 * hint and temporary-password calls identify the account by the request host plus the given
 * account name. The confirm-mail reissue instead uses the session's user id and the server root
 * URL taken from the request.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.UserExternalEmailService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserExternalEmailController extends ApiController {
	private static final Logger log = LoggerFactory.getLogger(UserExternalEmailController.class);

    @Autowired
    private UserExternalEmailService externalEmailService;

    @RequestMapping(value = "/email/hint", method = RequestMethod.GET)
    public @ResponseBody String getExternalEmailHint(final HttpServletRequest request, @RequestParam final String userAccount) {
    	// Stays null if the lookup throws, so a failed lookup returns a null result instead of an
    	// error.
    	String hint = null;

    	try {
    		hint = externalEmailService.findExternalEmailHint(WebUtil.getHost(request), userAccount);
    	} catch (RuntimeException re) {
    		// Only RuntimeException is swallowed, and it is logged at debug level, so failed hint
    		// lookups do not show at normal log levels.
    		log.debug("{}", re.getMessage(), re);
    	}

		return hint;
    }

    @RequestMapping(value = "/email/password", method = RequestMethod.GET)
    public @ResponseBody Response sendTempPassword(final HttpServletRequest request, @RequestParam final String userAccount, @RequestParam final String externalEmail) {
    	// Unlike the hint lookup, any exception from the service propagates here, and the OK
    	// response is built only after issueTempPassword returns.
    	externalEmailService.issueTempPassword(WebUtil.getHost(request), userAccount, externalEmail);
        return buildOkResponse();
    }

    /**
	 * 외부 메일 확인 메일 재전송.
	 *
	 * @param request - HttpServletRequest
	 * @return - Response
	 */
	@RequestMapping(value = "/email/issue", method = RequestMethod.GET)
	public @ResponseBody Response issueConfirmMail(final HttpServletRequest request) {
		final String serverRootUrl = WebUtil.getServerRootUrl(request);
		// The target user comes from the session through getSessionUserId, not from a request
		// parameter.
		externalEmailService.reissueConfirmMail(getSessionUserId(), serverRootUrl);
		return buildOkResponse();
	}
}
