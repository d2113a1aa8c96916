/*
 * Reads and sets the HR card master data of the session's company by delegating to
 * HRCardWebService. Each result, including the one returned after a write, is wrapped in a
 * ResponseWrapper.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.hrcard.domain.model.HRCardMasterModel;
import com.evladex.go.ehr.hrcard.service.HRCardWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HRCardAdminController extends ApiController {

    @Autowired
    private HRCardWebService hrCardWebService;

    /**
     * Shares its path with the write handler; only the HTTP method selects between reading and
     * writing.
     */
    @RequestMapping(value = "/hrcard/manager", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<HRCardMasterModel> getHRCardMaster() {
        return buildResponse(hrCardWebService.getHRCardMaster(getSessionCompanyId()));
    }

    /**
     * POST and PUT map to this same handler, so creating and replacing are one service call. The
     * response is whatever model the service returns.
     */
    @RequestMapping(value = "/hrcard/manager", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<HRCardMasterModel> addHRCardManager(@RequestBody HRCardMasterModel model) {
        return buildResponse(hrCardWebService.addHRCardManager(getSessionCompanyId(), model));
    }
}
