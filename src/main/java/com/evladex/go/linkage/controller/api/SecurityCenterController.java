/*
 * Serves one GET endpoint that lists security mail folders, fetched from SecurityCenterWebService
 * for the signed-in user and wrapped in the standard response.
 */
package com.evladex.go.linkage.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.linkage.tmw.model.SecurityMailFolderInfoModel;
import com.evladex.go.linkage.tmw.service.SecurityCenterWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SecurityCenterController extends ApiBaseController {
    @Autowired
    private SecurityCenterWebService securityCenterWebService;

    @RequestMapping(value = "/security/mailfolder/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SecurityMailFolderInfoModel>> getSecurityMailFolderList() {
        // The session user id is the only input passed to the service; no request parameters are
        // read.
        return buildResponse(securityCenterWebService.getSecurityMailFolders(getSessionUserId()));
    }
}
