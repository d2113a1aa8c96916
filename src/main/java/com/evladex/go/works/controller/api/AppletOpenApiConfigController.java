/*
 * Reads and saves an applet's OpenAPI configuration and issues API tokens for it. The handlers
 * delegate to AppletOpenApiWebService and wrap the returned models with buildResponse.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletOpenApiConfigModel;
import com.evladex.go.works.domain.model.AppletOpenApiTokenModel;
import com.evladex.go.works.service.AppletOpenApiWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletOpenApiConfigController extends ApiBaseController {

    @Autowired
    private AppletOpenApiWebService service;

    @RequestMapping(value = "/works/applets/{appletId}/openapi", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletOpenApiConfigModel> getAppletOpenApiConfig(@PathVariable Long appletId) {

        return buildResponse(service.getAppletApiConfig(appletId));

    }

    @RequestMapping(value = "/works/applets/{appletId}/openapi", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<AppletOpenApiConfigModel> saveAppletOpenApiConfig(@PathVariable Long appletId,
                                            @RequestBody AppletOpenApiConfigModel model) {

        // The path id is written into the model so the saved config belongs to the applet in the
        // URL. POST and PUT both land here and behave the same.
        model.setAppletId(appletId);
        return buildResponse(service.saveAppletApiConfig(model));

    }

    @RequestMapping(value = "/works/applets/{appletId}/openapi/token", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletOpenApiTokenModel> generateAppletOpenApiToken(@PathVariable Long appletId, @RequestParam(value = "expireDate") String expireDate) {
        // expireDate is a required query parameter passed on as an unparsed String. Spring rejects
        // a request without it before this method runs, and this method does no format checking of
        // its own.
        return buildResponse(service.generateAppletOpenApiToken(appletId, expireDate));
    }

}
