/*
 * Offers one endpoint that updates profile configuration for the company tied to the current
 * session. The company id comes from getSessionCompanyId in BaseProfileController, not from the
 * request, and both it and the body go to CompanyWebService.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.BaseProfileController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.ProfileConfigModel;
import com.evladex.go.core.service.CompanyWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ProfileController extends BaseProfileController {

    @Autowired
    private CompanyWebService companyWebService;

    @RequestMapping(value = "/profile/config", method = RequestMethod.PUT)
    public @ResponseBody
    Response updateProfileConfigs(@RequestBody ProfileConfigModel model) {
        // Both calls sit inside the try, so a BadRequestException from either is rethrown with the
        // generic BAD_REQUEST key and the original kept as cause; any other exception passes
        // through unchanged.
        try {
            Long sessionCompanyId = getSessionCompanyId();
            companyWebService.updateProfileConfigs(sessionCompanyId, model);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }

}
