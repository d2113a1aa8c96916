/*
 * Returns the messenger link menu for the signed-in user at GET /messenger/links. The session's
 * company id and user id go to MessengerLinkWebService, which builds the converted menu model, and
 * buildResponse wraps it. No exceptions are caught, so service failures propagate unchanged.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.BaseLinkMenuModel;
import com.evladex.go.core.service.MessengerLinkWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BaseMessengerLinkController extends ApiController {

    /**
     * Package-private injected field; it is the only dependency used by the endpoint.
     */
    @Autowired
    MessengerLinkWebService messengerLinkWebService;

    @RequestMapping(value = "/messenger/links", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BaseLinkMenuModel> getMessengerLinkMenus() {

        BaseLinkMenuModel model = messengerLinkWebService.getConvertedMessengerLinkMenus(getSessionCompanyId(), getSessionUserId());
        return buildResponse(model);
    }

}
