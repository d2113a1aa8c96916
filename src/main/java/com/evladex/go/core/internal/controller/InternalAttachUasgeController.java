/*
 * Returns, as a raw string body, the attach usage that the company web service measures for the
 * company id given in the path.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.service.CompanyWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalAttachUasgeController extends ApiController {
    @Autowired
    private CompanyWebService companyWebService;

    /**
     * The companyId path segment binds to a Long, and the service's string result is written as-is
     * because of ResponseBody, with no wrapping or error mapping here.
     */
    @RequestMapping(value = "/attachusage/company/{companyId}", method = RequestMethod.GET)
    @ResponseBody
    public String setLogLevel(@PathVariable("companyId") Long companyId) {
        return companyWebService.measureCompanyAppsAttachUsageFromServer(companyId);
    }

}
