/*
 * Serves an applet's reports over REST: list, read, create, update, copy and delete reports,
 * manage favorites and share settings, download report attachments and build a mail-share
 * template. Every handler delegates to AppletReportWebService. Path ids are copied into request
 * models before the service call, and handlers that only change state return buildOkResponse.
 * Attachment downloads are streamed through AttachFileHelper straight into the servlet response.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.works.domain.model.AppletReportListViewModel;
import com.evladex.go.works.domain.model.AppletReportMailModel;
import com.evladex.go.works.domain.model.AppletReportModel;
import com.evladex.go.works.domain.model.AppletReportShareSettingModel;
import com.evladex.go.works.domain.model.AppletReportViewModel;
import com.evladex.go.works.service.AppletReportWebService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@AllArgsConstructor
public class AppletReportController extends ApiBaseController {
    private final AttachFileHelper attachFileHelper;
    private final AppletReportWebService appletReportWebService;

    @GetMapping("/works/applet/{appletId}/reports")
    public ResponseWrapper<List<AppletReportListViewModel>> getReports(@PathVariable Long appletId) {
        return buildResponse(appletReportWebService.getAppletReports(appletId));
    }

    @GetMapping("/works/applet/{appletId}/report/{reportId}")
    public ResponseWrapper<AppletReportViewModel> readReport(@PathVariable Long appletId, @PathVariable Long reportId) {
        return buildResponse(appletReportWebService.getAppletReport(appletId, reportId));
    }

    /**
     * The response carries only the Long returned by the service, so the client must fetch the
     * report again to get its full view.
     */
    @RequestMapping(value = "/works/applet/{appletId}/report/create", method = RequestMethod.POST)
    public ResponseWrapper<Long> createReport(@PathVariable Long appletId, @RequestBody AppletReportModel reportModel) {
        // The path applet id wins over any appletId in the body.
        reportModel.setAppletId(appletId);
        return buildResponse(appletReportWebService.createAppletReport(reportModel));
    }

    @RequestMapping(value = "/works/applet/{appletId}/report/{reportId}", method = RequestMethod.PUT)
    public Response updateReport(@PathVariable Long appletId, @PathVariable Long reportId, @RequestBody AppletReportModel reportModel) {
        // The report and applet ids from the path replace the body's values, so a body id cannot
        // redirect the update to another report.
        reportModel.setId(reportId);
        reportModel.setAppletId(appletId);
        appletReportWebService.updateAppletReport(reportModel);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applet/{appletId}/report/{reportId}/copy", method = RequestMethod.POST)
    public Response copyReport(@PathVariable Long appletId, @PathVariable Long reportId) {
        // The service receives the source applet and report ids; the copy's id is not returned.
        appletReportWebService.copyAppletReport(appletId, reportId);
        return buildOkResponse();
    }

    @DeleteMapping("/works/applet/{appletId}/report/{reportId}")
    public Response deleteReport(@PathVariable Long appletId, @PathVariable Long reportId) {
        appletReportWebService.deleteAppletReport(reportId);
        return buildOkResponse();
    }

    @DeleteMapping("/works/applet/{appletId}/report/{reportId}/favorites")
    public Response deleteReportFavorite(@PathVariable Long appletId, @PathVariable Long reportId) {
        appletReportWebService.deleteFavorite(reportId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applet/{appletId}/report/{reportId}/favorites", method = RequestMethod.POST)
    @ResponseBody
    public Response addAppletFavorite(@PathVariable Long appletId, @PathVariable Long reportId) {
        // Unlike deleteReportFavorite, which hands the service only the report id, adding a
        // favorite passes the applet id as well.
        appletReportWebService.addFavorite(appletId, reportId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applet/{appletId}/report/{reportId}/settings/share", method = RequestMethod.PUT)
    @ResponseBody
    public Response saveShare(@PathVariable Long appletId, @PathVariable Long reportId, @RequestBody AppletReportShareSettingModel model) {
        // The applet id, the report id and the body are passed as separate arguments instead of
        // being copied into the model.
        appletReportWebService.saveShare(appletId, reportId, model);
        return buildOkResponse();
    }

    @GetMapping("/works/applet/{appletId}/report/{reportId}/download/{attachId}")
    public void downloadReportImage(@PathVariable Long appletId, @PathVariable Long reportId, @PathVariable Long attachId, HttpServletRequest request, HttpServletResponse response) {
        // This lookup sits outside the try block, so any exception it throws reaches the caller
        // unchanged, not as a NotFoundException.
        AttachFile attachFile = appletReportWebService.getAttachFile(appletId, reportId, attachId);
        try {
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (Exception e) {
            // Any failure while writing the file, of any exception type, becomes a
            // NotFoundException that keeps the original exception as its cause.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    @PostMapping("/works/applet/{appletId}/report/{reportId}/mail")
    public Response getMailShareTemplate(@PathVariable Long appletId, @PathVariable Long reportId, MultipartFile file) {
        AppletReportMailModel reportMailModel = appletReportWebService.getReportShareTemplate(appletId, reportId, file);
        return buildResponse(reportMailModel);
    }

}
