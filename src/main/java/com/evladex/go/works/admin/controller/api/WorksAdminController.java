/*
 * REST endpoints for reading Works usage, listing, reading, saving and deleting applets, reading
 * an applet's sharing, and downloading the applet list as CSV. Each JSON handler calls
 * WorksAdminWebService first, then, when the session user is a site admin, records auditGetConfig
 * under ConfigField.WORKS, then wraps the result with buildResponse from ApiBaseController.
 * Because the audit follows the service call, a service call that throws leaves no audit entry.
 * The same audit method is called for reads, saves and deletes. The CSV download is not audited
 * and caps its page size.
 */
package com.evladex.go.works.admin.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.works.domain.model.AdminAppletSimpleModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.WorksUsagePresentModel;
import com.evladex.go.works.service.WorksAdminWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WorksAdminController extends ApiBaseController {

    @Autowired
    private WorksAdminWebService worksAdminWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    @ResponseBody
    @RequestMapping(value = "/works/present", method = RequestMethod.GET)
    public ResponseWrapper<WorksUsagePresentModel> getWorksUsagePresent() {
        WorksUsagePresentModel model = worksAdminWebService.getWorksUsagePresent();
        SessionUser actor = getSessionUser();
        // Only site admins are audited; other callers get the same result with no entry.
        if(actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildResponse(model);
    }

    /**
     * page and offset default to 0 and 20 and are handed to the service as given; searchType and
     * keyword stay null when absent.
     */
    @ResponseBody
    @RequestMapping(value = "/works/applets", method = RequestMethod.GET)
    public ResponseWrapper<PageModel<AdminAppletSimpleModel>> getApplets(@RequestParam(required = false, defaultValue = "0") int page,
                                                          @RequestParam(required = false, value = "offset" , defaultValue = "20") int offset,
                                                          @RequestParam(required = false) String searchType,
                                                          @RequestParam(required = false) String keyword,
                                                          @RequestParam(required = false, value = "property",  defaultValue = "name") String sort,
                                                          @RequestParam(required = false, defaultValue = "asc") String direction) {
        // Rewrites the client sort key "createdBy", in any case, to the nested
        // "createdBy.searchName"; for example property=CreatedBy sorts on "createdBy.searchName",
        // while "name" passes through unchanged.
        if(sort.equalsIgnoreCase("createdBy")) {
            sort = "createdBy.searchName";
        }
        PageModel<AdminAppletSimpleModel> model = worksAdminWebService.getApplets(page, offset, sort, direction, searchType, keyword);
        SessionUser actor = getSessionUser();
        if(actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildResponse(model);
    }

    @ResponseBody
    @RequestMapping(value = "/works/applets/{appletId}", method = RequestMethod.GET)
    public ResponseWrapper<AdminAppletSimpleModel> getApplet(@PathVariable Long appletId) {
        // A missing applet is handled inside the service; no check is made here.
        AdminAppletSimpleModel model = worksAdminWebService.getApplet(appletId);
        SessionUser actor = getSessionUser();
        if(actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildResponse(model);
    }

    @ResponseBody
    @RequestMapping(value = "/works/applets/{appletId}", method = {RequestMethod.POST, RequestMethod.PUT})
    public ResponseWrapper<AdminAppletSimpleModel> saveApplet(@PathVariable Long appletId, @RequestBody AdminAppletSimpleModel model) {
        // Both the path id and the body are passed; how they are reconciled is left to the
        // service.
        AdminAppletSimpleModel result = worksAdminWebService.saveApplet(appletId, model);
        SessionUser actor = getSessionUser();
        if(actor.isSiteAdmin()) {
            // Saves are logged through auditGetConfig, the same call used by the read endpoints.
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildResponse(result);
    }

    @ResponseBody
    @RequestMapping(value = "/works/applets/{appletId}", method = RequestMethod.DELETE)
    public Response deleteApplet(@PathVariable Long appletId) {
        // Deletion runs before the audit, so a failed delete throws before any audit or OK
        // response.
        worksAdminWebService.deleteApplet(appletId);
        SessionUser actor = getSessionUser();
        if(actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/works/applets/{appletId}/share", method = RequestMethod.GET)
    public ResponseWrapper<AppletShareModel> getAppletShare(@PathVariable Long appletId) {
        // Only the sharing data for this applet is returned, not the applet itself.
        AppletShareModel result = worksAdminWebService.getAppletShare(appletId);
        SessionUser actor = getSessionUser();
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.WORKS);
        }
        return buildResponse(result);
    }

    /**
     * Declares both text/csv and application/json so either Accept header matches; the result is
     * returned as CsvResponse without ResponseWrapper and without auditing.
     */
    @RequestMapping(value = "/works/applets/download", method = RequestMethod.GET, produces = {"text/csv","application/json"})
    @ResponseBody
    public CsvResponse downloadCompanyApplets1(@RequestParam(defaultValue = "0") int page,
                                                   @RequestParam(defaultValue = "1000", value = "offset") int offset,
                                                   @RequestParam(required = false, value = "property",  defaultValue = "name") String sort,
                                                   @RequestParam(required = false) String searchType,
                                                   @RequestParam(required = false) String keyword,
                                                   @RequestParam(required = false, defaultValue = "asc") String direction) {
        // Caps the requested size: offset=5000 becomes 1000, offset=500 stays 500; zero or
        // negative values are not adjusted.
        if (offset > 1000) {
            offset = 1000;
        }
        return worksAdminWebService.getAppletsByCsv(page, offset, sort, direction, searchType, keyword);
    }
}
