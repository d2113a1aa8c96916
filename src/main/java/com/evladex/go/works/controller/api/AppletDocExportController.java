/*
 * Serves applet document exports in two forms: one CSV page computed and returned in the same
 * request, and stored export requests that can be created, listed, cancelled and downloaded. A
 * client posts to export to get an AppletDocExportModel, polls the export list, and then fetches
 * export/{requestId}/download or deletes export/{requestId} to cancel. All work is delegated to
 * AppletDocExportWebService; this controller only shapes the paging and caps the CSV page size.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletDocExportModel;
import com.evladex.go.works.domain.model.AppletExportRequestModel;
import com.evladex.go.works.service.AppletDocExportWebService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * /works/* AppletDocExport 관련 APIs
 */
@Controller
public class AppletDocExportController extends ApiBaseController {

    /**
     * Upper bound on rows for one CSV request. Larger offset values are lowered to this number
     * before paging is built.
     */
    private static final int MAX_ROW_SIZE = 1000;

    @Autowired
    private AppletDocExportWebService service;


    /**
     * Produces text/csv or JSON, chosen by content negotiation against the Accept header. q has no
     * required=false, so Spring rejects a request without it before the service is reached.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/csv", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse getDocsByCsv(@PathVariable Long appletId, @RequestParam(required = false) Long subFormId,
                                    @RequestParam(required = false) Long personalViewId,
                                    @RequestParam(required = false) List<String> displayColumns, @RequestParam(defaultValue = "0") int page,
                                    @RequestParam(defaultValue = "1000", value = "offset") int size,
                                    @RequestParam(required = false, defaultValue = "create_date", value = "property") String sort,
                                    @RequestParam(required = false, defaultValue = "desc") String direction,
                                    @RequestParam("q") String q) {
        // For example, offset=5000 becomes 1000, while offset=200 passes through unchanged.
        if (size > MAX_ROW_SIZE) {
            size = MAX_ROW_SIZE;
        }
        // With defaults this is page 0, 1000 rows, sorted by create_date with direction desc.
        Pageable pageable = PageUtil.createPage(page, size, direction, sort);

        return service.getDocsByCsv(appletId, subFormId, personalViewId, pageable, q);
    }

    /**
     * The body is optional, so model is null when the client posts no body, and that null is
     * passed to the service as is.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/export", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletDocExportModel> export(@PathVariable Long appletId, @RequestBody(required = false) AppletExportRequestModel model) {
        return buildResponse(service.export(appletId, model));
    }

    /**
     * Cancels the export request identified by applet and request id. The success response is
     * returned once the service call completes without throwing.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/export/{requestId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response exportCancel(@PathVariable Long appletId, @PathVariable Long requestId) {
        service.cancel(appletId, requestId);
        return Response.createSuccessResponse();
    }

    /**
     * Sort defaults to createdAt here, whereas the CSV endpoint defaults to create_date. The raw
     * page, size, sort and direction values are handed to the service, which builds the paging
     * itself.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/export", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AppletDocExportModel>> getExportRequests(@PathVariable Long appletId,
                                                                              @RequestParam(defaultValue = "0") int page,
                                                                              @RequestParam(defaultValue = "20", value = "offset") int size,
                                                                              @RequestParam(required = false, defaultValue = "createdAt", value = "property") String sort,
                                                                              @RequestParam(required = false, defaultValue = "desc") String direction) {
        PageModel<AppletDocExportModel> pageModel = service.getExportRequests(appletId, page, size, sort, direction);
        return buildResponse(pageModel);
    }

    /**
     * Returns nothing; the service writes the export file to the servlet response, so any failure
     * surfaces only as an exception from that call.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/export/{requestId}/download", method = RequestMethod.GET)
    @ResponseBody
    public void downloadAppletDocAttachFile(@PathVariable Long appletId,
                                            @PathVariable Long requestId,
                                            HttpServletRequest request,
                                            HttpServletResponse response) {
        service.download(appletId, requestId, request, response);
    }
}
