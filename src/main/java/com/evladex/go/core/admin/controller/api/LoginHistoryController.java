/*
 * Offers a single DELETE route that clears the login history kept for one company.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.login.LoginHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginHistoryController extends ApiController {

    @Autowired
    LoginHistoryService loginHistoryService;

    /**
     * The path id is handed to deleteHistoryByCompany unchanged, and OK is returned once that call
     * finishes. Any exception it throws propagates instead of producing a response here.
     */
    @RequestMapping(value = "/login/history/company/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAllNoties(@PathVariable("id") Long companyId) {
        loginHistoryService.deleteHistoryByCompany(companyId);
        return buildOkResponse();
    }

}
