/*
 * Supplies data for the approval side menu and for company approval settings. It returns the
 * session user's departments as document-folder menus, the side menu model, the company
 * configuration, and the user's bulk-complete and bulk-receive permissions. Each handler reads the
 * session user or company, or both, and wraps the result from one of two services.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.ApprConfigModel;
import com.evladex.go.appr.domain.model.ApprSideMenuModel;
import com.evladex.go.appr.domain.model.DeptDocFolderMenuModel;
import com.evladex.go.appr.service.ApprConfigWebService;
import com.evladex.go.appr.service.ApprSideWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprSideController extends ApiController {
    @Autowired
    private ApprSideWebService apprSideWebService;

    /**
     * Handles configuration and permission lookups, while the side menu and departments come from
     * apprSideWebService.
     */
    @Autowired
    private ApprConfigWebService webservice;

    @ResponseBody
    @RequestMapping(value="/approval/concurrent", method=RequestMethod.GET)
    public ResponseWrapper<List<DeptDocFolderMenuModel>> getDept() {
        return buildResponse(apprSideWebService.getUserDept(getSessionUserId()));
    }

    @ResponseBody
    @RequestMapping(value="/approval/side", method=RequestMethod.GET)
    public ResponseWrapper<ApprSideMenuModel> getApprSide() {
        return buildResponse(apprSideWebService.getApprSide(getSessionUserId()));
    }

    @ResponseBody
    @RequestMapping(value="/approval/apprconfig" , method = RequestMethod.GET)
    public ResponseWrapper<ApprConfigModel> getApprConfig() {
        // Keyed on the company only, so every user of the same company gets the same
        // configuration.
        return buildResponse(webservice.getApprConfig(getSessionCompanyId()));
    }

    // 일괄완료 권한
    @ResponseBody
    @RequestMapping(value="/approval/authBulkComplete" , method = RequestMethod.GET)
    public ResponseWrapper<ApprConfigModel> getAuthBulkComplete() {
        // Takes both the user id and the company id and returns the result as an ApprConfigModel;
        // the receive-permission handler below has the same shape.
        return buildResponse(webservice.getAuthBulkComplete(getSessionUserId(), getSessionCompanyId()));
    }

    // 일괄수신처리 권한
    @ResponseBody
    @RequestMapping(value="/approval/authBulkReceive" , method = RequestMethod.GET)
    public ResponseWrapper<ApprConfigModel> getAuthBulkReceive() {
        return buildResponse(webservice.getAuthBulkReceive(getSessionUserId(), getSessionCompanyId()));
    }
}
