package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.model.StoreConnectModel;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseMailController extends ApiController {

    @Autowired
    private SessionContext sessionContext;

    /**
     * Imap 모델
     *
     * @return StoreConnectModel
     */
    StoreConnectModel getImapAccessModel() {
        SessionUser sessionUser = getSessionUser();
        return new StoreConnectModel(sessionUser, sessionContext.getClientIp());
    }

}
