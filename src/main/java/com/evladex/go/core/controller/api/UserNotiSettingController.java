/*
 * Exposes four JSON endpoints that read and save the notification settings of the user in the
 * current session, one GET/POST pair for the general settings model and one for the app (mobile)
 * settings model. Each handler takes the user id from getSessionUserId() inherited from
 * ApiController, passes it with any request body to UserNotiSettingWebService, and wraps whatever
 * the service returns through buildResponse. The controller keeps no state of its own beyond the
 * injected service, so the handlers can be called in any order.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.NotiSettingModel;
import com.evladex.go.core.domain.model.UserAppNotiSettingModel;
import com.evladex.go.core.service.UserNotiSettingWebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserNotiSettingController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(UserNotiSettingController.class);
    /**
     * Filled in by Spring field injection after construction, so it is null only if the controller
     * is built by hand outside the container.
     */
    @Autowired
    private UserNotiSettingWebService userNotiSettingWebService;

    /**
     * Shares its path with the GET handler below; Spring picks between them by HTTP method alone.
     */
    @RequestMapping(value = "/user/notisetting", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<NotiSettingModel> saveUserNotiSetting(
        @RequestBody NotiSettingModel notiSettingModel) {
        // The user id always comes from the session, never from the body, so a client cannot save
        // settings for another user through this handler.
        return buildResponse(
            this.userNotiSettingWebService.saveUserNotiSetting(getSessionUserId(), notiSettingModel));
    }

    @RequestMapping(value = "/user/mobile/notisetting", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<UserAppNotiSettingModel> saveUserMobileNotiSetting(
        @RequestBody UserAppNotiSettingModel mobileNotiSettingModel) {
        return buildResponse(
            this.userNotiSettingWebService.saveUserMobileNotiSetting(getSessionUserId(),
                mobileNotiSettingModel));
    }

    /**
     * Takes no request parameters; which user's settings come back depends solely on the session.
     */
    @RequestMapping(value = "/user/notisetting",  method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<NotiSettingModel> getUserNotiSetting() {
        return buildResponse(this.userNotiSettingWebService.getUserNotiSetting(getSessionUserId()));
    }

    @RequestMapping(value = "/user/mobile/notisetting", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<UserAppNotiSettingModel> getUserMobileNotiSetting() {
        return buildResponse(
            this.userNotiSettingWebService.getUserMobileNotiSetting(getSessionUserId()));
    }
}
