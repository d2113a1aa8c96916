/*
 * Adds an admin save endpoint for Works settings on top of the inherited WorksConfigController,
 * storing the posted model for the session's company and then recording the save in the admin
 * audit log.
 */
package com.evladex.go.works.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.works.controller.api.WorksConfigController;
import com.evladex.go.works.domain.model.WorksAdminModel;
import com.evladex.go.works.service.WorksAdminWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WorksConfigAdminController extends WorksConfigController{

    @Autowired
    private WorksAdminWebService worksAdminWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    @ResponseBody
    @RequestMapping(value = "/worksconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<WorksAdminModel> saveWorksConfig(@RequestBody WorksAdminModel model) {
        // Assigned only inside the try; the catch always rethrows, so null is never returned.
        WorksAdminModel result = null;
        // A NotFoundUserException from the service is reported to the client as a bad request;
        // other exceptions propagate unchanged.
        try {
            result = worksAdminWebService.saveWorksConfig(getSessionCompanyId(), model);
        } catch (NotFoundUserException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Runs only after a successful save and, unlike WorksAdminController, without a site-admin
        // check.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.WORKS);
        return buildResponse(result);
    }
}
