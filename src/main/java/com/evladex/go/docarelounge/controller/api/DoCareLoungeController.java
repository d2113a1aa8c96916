/*
 * Serves one read-only JSON endpoint, GET /docare/meta. It hands the session user's id to
 * DoCareLoungeService and returns the MetaModel it produces, wrapped by the base controller's
 * buildResponse.
 */
package com.evladex.go.docarelounge.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.docarelounge.service.DoCareLoungeService;
import com.evladex.go.docarelounge.service.docarelounge.domain.MetaModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DoCareLoungeController extends ApiBaseController {

    @Autowired
    private DoCareLoungeService doCareLoungeService;

    @RequestMapping(value = "/docare/meta", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<MetaModel> list() {
        // The user id comes from the session, so the request itself carries no parameters.
        return buildResponse(doCareLoungeService.getMetaDataModel(getSessionUserId()));
    }
}
