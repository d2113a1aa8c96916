/*
 * Provides the welfare counterpart of the vacation admin endpoints: reading and saving the welfare
 * admin config and seeding welfare data, each scoped to the session company through ApiController
 * and delegated to WelfareWebService.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.welfare.domain.model.AdminConfigModel;
import com.evladex.go.ehr.welfare.service.WelfareWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WelfareAdminController extends ApiController {

    @Autowired
    private WelfareWebService welfareWebService;

    @RequestMapping(value = "/ehr/welfare/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminConfigModel> getConfig() {

        AdminConfigModel model = welfareWebService.getAdminConfig(this.getSessionCompanyId());
        return this.buildResponse(model);
    }

    /**
     * POST and PUT both reach this handler and save against the session company.
     */
    @RequestMapping(value = "/ehr/welfare/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public Response updateConfig(@RequestBody AdminConfigModel model) {

        welfareWebService.updateAdminConfig(this.getSessionCompanyId(), model);
        return this.buildOkResponse();
    }

    @RequestMapping(value = "/ehr/welfare/create", method = RequestMethod.GET)
    @ResponseBody
    public Response createVacation() {

        // The service decides whether anything is created; the reply is a bare ok either way
        // unless it throws.
        welfareWebService.createWelfareIfEmptyBy(this.getSessionUserId(), this.getSessionCompanyId());
        return this.buildOkResponse();
    }
}
