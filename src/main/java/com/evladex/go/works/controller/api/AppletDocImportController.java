/*
 * Imports applet documents from an uploaded CSV in stages: verify the upload and return a
 * VerificationReport, start the import as the session user, poll that user's latest job for the
 * applet, and download the job's result file once it has finished. The status and download
 * endpoints both look up the latest job by session user id and applet id.
 * AppletDocImportWebService does the checking and job work. This controller adds the readiness
 * check before download, builds the file name from a message key, and maps failures to
 * BadRequestException or NotFoundException.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.works.domain.AppletDocImport;
import com.evladex.go.works.domain.model.AppletDocImportStatusModel;
import com.evladex.go.works.domain.model.VerificationReport;
import com.evladex.go.works.service.AppletDocImportWebService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * /works/applets/{appletId}/docs/import/csv/* Applet-document import related apis
 */
@Controller
public class AppletDocImportController extends ApiBaseController {

    @Autowired
    private AppletDocImportWebService importWebService;

    /**
     * Resolves the localized file name for the result download.
     */
    @Autowired
    protected MessageSourceHelper messageSourceHelper;

    /**
     * Streams the result file with an explicit name and length.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * Returns the report object itself rather than going through buildResponse, so the body is not
     * wrapped in a ResponseWrapper.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/import/csv/verify", method = RequestMethod.POST)
    @ResponseBody
    public VerificationReport verifyCsvForImporting(@PathVariable long appletId,
            @RequestBody UploadAttachModel csvModel) {
        return importWebService.verifyCsv(appletId, csvModel);
    }

    /**
     * Starts the import for the session user. The success response carries no job data, so clients
     * poll the GET endpoint to follow progress.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/import/csv", method = RequestMethod.POST)
    @ResponseBody
    public Response importDocByCsv(@PathVariable long appletId, @RequestBody UploadAttachModel csvModel) {
        importWebService.importByCsv(getSessionUserId(), appletId, csvModel);
        return Response.createSuccessResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/docs/import/csv", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletDocImportStatusModel> getLatestJobStatus(@PathVariable long appletId) {
        // The latest job is fetched for the current session user and this applet, and it is
        // wrapped directly in a ResponseWrapper.
        Long operatorId = getSessionUser().getId();
        final AppletDocImportStatusModel jobModel = importWebService.getLatestJobStatus(operatorId, appletId);
        return new ResponseWrapper<>(jobModel);
    }

    @RequestMapping(value = "/works/applets/{appletId}/docs/import/csv/result", method = RequestMethod.GET)
    public void downloadLatestJobResult(@PathVariable long appletId, HttpServletRequest request,
            HttpServletResponse response) {
        Long operatorId = getSessionUser().getId();
        final AppletDocImportStatusModel job = importWebService.getLatestJobStatus(operatorId, appletId);
        final AppletDocImport.JobStatus status = job.getJobStatus();

        // The file is served only when the status reports finished and the job has an id. Any
        // other case, such as a job still running, ends in NotFoundException.
        if (status.isFinished() && !Objects.isNull(job.getJobId())) {
            File file;
            try {
                // An IOException while producing the result file becomes a BadRequestException
                // that carries the cause.
                file = importWebService.getJobResultAsFile(job.getJobId());
            } catch (IOException e) {
                throw new BadRequestException("Failure to save result file.", e);
            }

            // The job start time, formatted as yyyy-MM-dd_HH-mm, is the single argument
            // substituted into the message that forms the file name.
            String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(job.getStartedAt());
            String fileName = messageSourceHelper.getMessage("admin.user.csv.total.download.filename",
                    new Object[]{fileDate});

            try {
                // The file length is passed so the helper can send the response size along with
                // the content.
                attachFileHelper.responseFile(request, response, file, fileName, file.length());
            } catch (IOException e) {
                throw new BadRequestException("Failure to stream result file.", e);
            }
        } else {
            throw new NotFoundException("Not ready to download csv batch result.");
        }
    }
}
