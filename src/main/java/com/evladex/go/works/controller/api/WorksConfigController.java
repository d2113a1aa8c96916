/*
 * Reads the company's Works configuration and tells the caller whether they are a Works admin.
 * Both lookups are keyed by the session's company id. Reading the configuration writes an audit
 * entry only when the caller is a site admin.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.works.domain.model.WorksAdminModel;
import com.evladex.go.works.service.WorksAdminWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WorksConfigController extends ApiBaseController {

    @Autowired
    private WorksAdminWebService worksAdminWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    @ResponseBody
    @RequestMapping(value = "/worksconfig", method = RequestMethod.GET)
    public ResponseWrapper<WorksAdminModel> getWorksConfig() {
        WorksAdminModel model = worksAdminWebService.getWorksConfig(getSessionCompanyId());

        SessionUser actor = getSessionUser();
        // The audit runs after the configuration has loaded, so a failing load leaves no audit
        // record, and ordinary users are never audited here.
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }

        return buildResponse(model);
    }

    @ResponseBody
    @RequestMapping(value = "/works/checkadmin", method = RequestMethod.GET)
    public ResponseWrapper<Boolean> checkWorksAdmin() {
        // Admin status is checked for the pair of session company and session user, so the same
        // user can get different answers in different companies.
        return buildResponse(worksAdminWebService.isWorksAdmin(getSessionCompanyId(), getSessionUserId()));
    }
}
