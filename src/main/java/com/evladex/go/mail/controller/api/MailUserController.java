/*
 * Reports the session user's mail account status as a string by loading that user through the user
 * service and reading the status from its attached mail user.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.mail.domain.MailUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailUserController extends BaseMailController {

    @Autowired
    private UserWebService userWebService;

    /**
     * 메일 계정 상태 조회
     *
     * @return 메일 계정 상태
     */
    @RequestMapping(value = "/mail/accountstatus", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<String> accountStatus() {
        User user = userWebService.getUser(getSessionUserId());
        MailUser mailUser = user.getMailUser();
        // A user without a mail user yields "notFound" rather than a null dereference, so callers
        // always receive a string in the response.
        return buildResponse(mailUser == null ? "notFound" : mailUser.getAccountStatusString());
    }
}
