/*
 * Exposes one GET endpoint that lists the custom user profile configurations to display for the
 * session user's company and id, and returns the list through buildResponse.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CustomUserProfileConfigModel;
import com.evladex.go.core.service.CustomUserProfileConfigWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BaseCustomUserProfileConfigController extends ApiController {

    @Autowired
    private CustomUserProfileConfigWebService customUserProfileConfigWebService;

    @RequestMapping(value = "/customprofile/display/config", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<List<CustomUserProfileConfigModel>> getDisplayCustomProfileConfigs() {
        // Both ids are null when there is no session user, and they are passed to the service as
        // they are.
        List<CustomUserProfileConfigModel> resultModels = customUserProfileConfigWebService.getDisplayCustomProfileConfigs(getSessionCompanyId(), getSessionUserId());
        return buildResponse(resultModels);
    }
}
