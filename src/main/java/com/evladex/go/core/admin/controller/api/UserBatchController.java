/*
 * Serves admin endpoints for bulk user management in two parallel flows. The CSV flow uses
 * UserBatchService and the Excel flow uses UserExcelService, next to a full user CSV export and
 * the Excel template and list downloads. An upload starts a per-company background job. Clients
 * then poll the latest job's status, may cancel a running CSV job, and once the job is finished
 * fetch its full or failure-only results as files or JSON lists. Each result endpoint re-reads the
 * company's latest job and throws BadRequestException unless its status reports finished. Service
 * IOExceptions become 400 responses, except in the Excel list download, which answers 500.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.model.UserCSVModel;
import com.evladex.go.core.domain.model.UserExcelModel;
import com.evladex.go.core.domain.model.UserExcelResultModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.UserBatchService;
import com.evladex.go.core.service.UserExcelService;
import com.evladex.go.core.service.UserWebService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserBatchController extends ApiController {
    /**
     * Sort property for the full user export: users come out ordered by name.
     */
    private static final String USER_DEFAULT_PROPERTY = "name";
    /**
     * Paired with USER_DEFAULT_PROPERTY, this gives ascending name order in the export.
     */
    private static final String USER_DEFAULT_DIRECTION = "asc";
    @Autowired private UserWebService userWebService;
    @Autowired private UserBatchService userBatchService;
    @Autowired private AttachFileHelper attachFileHelper;
    @Autowired private AuditManagerForAdmin auditManager;
    @Autowired private UserExcelService userExcelService;
    @Autowired private MessageSourceHelper messageHelper;

    /**
     * 회원을 CSV를 통해 등록 또는 수정하는 API
     *
     * 주의: 이 API는 동기 API가 아니며 조건에 따라 400 Bad Request 응답을 발생시킬 수 있음.
     * <br>>
     * IllegalStateException: 이미 다른 CSV 업로드가 진행중인 경우 발생
     * IOException: 입력된 Attache ID에 대응하는 파일이 없는 경우 발생<br>
     * 그 외: 입력 CSV 파일에서 오류가 발생한 경우<br>
     *
     * @param csvModel CSV 첨부파일 관련 데이터 모델
     * @return 200 OK
     */
    @RequestMapping(value = "/user/csv", method = RequestMethod.POST)
    @ResponseBody
    public Response createUserByCSV(@RequestBody UploadAttachModel csvModel) {
        // The session user is read once, so the job owner passed to the service and the audited
        // actor are the same person.
        SessionUser actor = getSessionUser();

        try {
            // The call returns once the job is started, not when the rows are processed. Per the
            // Javadoc, an unreadable attachment and an already running job arrive as the two
            // exceptions below.
            userBatchService.createUsersAsync(actor.getCompanyId(), actor.getId(), csvModel);
        } catch (IOException e) {
            // Attach ID가 없는 경우
            throw new BadRequestException("Can't read csv file.", e);
        } catch (IllegalStateException e) {
            // A second CSV upload while the company's job is still running is refused with 400 and
            // is not queued.
            throw new BadRequestException("The job is already running.", e);
        }

        // Reached only when the job was accepted, because both failure branches throw first.
        auditManager.auditSaveUserByCSV(actor);

        // Success means the job started. Progress and outcome must be polled through GET
        // /user/csv.
        return Response.createSuccessResponse();
    }

    /**
     * 가장 최근에 실행된 회원 CSV 처리의 진행상황과 결과를 조회하는 API
     * @return 진행상황 및 결과
     */
    @RequestMapping(value = "/user/csv", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminJobStatusModel> getLatestJobStatus() {
        Long companyId = getSessionUser().getCompanyId();

        // Only the most recent job for the company is reported, so starting a new upload replaces
        // what this endpoint shows.
        AdminJobStatusModel jobModel = userBatchService.getLatestJobStatus(companyId);

        return new ResponseWrapper<>(jobModel);
    }

    /**
     * 회원 CSV T/F 작업 작업취소시간 저장
     * @return 작업취소시간 저장
     */
    @RequestMapping(value = "/user/csv/cancel", method = RequestMethod.GET)
    @ResponseBody
    public Response cancelRunningJob() {
        SessionUser session = getSessionUser();

        AdminJobStatusModel jobModel = userBatchService.getLatestJobStatus(session.getCompanyId());
        AdminJob.JobStatus jobStatus = jobModel.getJobStatus();

        // The cancel mark is saved only for a running job. For a finished or idle job the call
        // does nothing but still answers success, so repeated cancels are harmless.
        if (jobStatus.isRunning()) {
            userBatchService.markCancelledJob(jobModel.getJobId());
        }

        return Response.createSuccessResponse();
    }

    /**
     * 가장 최근에 실행된 회원 CSV 파일 처리 작업의 결과를 다운로드 한다.
     */
    @RequestMapping(value = "/user/csv/download/total/result", method = RequestMethod.GET)
    public void downloadLatestJobResult(HttpServletRequest request, HttpServletResponse response) {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = userBatchService.getLatestJobStatus(actor.getCompanyId());

        AdminJob.JobStatus status = job.getJobStatus();
        // Results are only served once the job has finished. While it runs, the request is
        // rejected with 400 rather than streaming a partial file.
        if (!status.isFinished()) {
            throw new BadRequestException("Not ready to download csv batch result.");
        }

        File file;
        try {
            // The service turns the stored job result into a file. Failing to build it is reported
            // as 400, not 500.
            file = userBatchService.getJobResultAsFile(job.getJobId());
        } catch (IOException e) {
            throw new BadRequestException("Failure to save result file.", e);
        }

        // The name is stamped with the job's start time, not the download time. The pattern uses
        // dashes instead of colons, which keeps the name valid on Windows file systems.
        String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(job.getStartedAt());
        // The formatted start time is the message argument, so the localized file name carries the
        // job's start stamp.
        String fileName = messageSourceHelper.getMessage("admin.user.csv.total.download.filename", fileDate);

        try {
            // The file's byte length is passed on as the download size.
            attachFileHelper.responseFile(request, response, file, fileName, file.length());
        } catch (IOException e) {
            throw new BadRequestException("Failure to stream result file.", e);
        }

        // true marks a download of the full result. The failure-only endpoint passes false to the
        // same audit call.
        auditManager.auditDownloadUserCSVResult(actor, true);
    }

    /**
     * 가장 최근에 실행된 회원 CSV 파일 처리 작업의 결과 중 등록 또는 수정 실패한 이용자들에 한해 결과를 다운로드 한다.
     */
    @RequestMapping(value = "/user/csv/download/fail/result", method = RequestMethod.GET)
    public void downloadLatestJobResultFails(HttpServletRequest request, HttpServletResponse response) {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = userBatchService.getLatestJobStatus(actor.getCompanyId());

        AdminJob.JobStatus status = job.getJobStatus();
        if (!status.isFinished()) {
            throw new BadRequestException("Not ready to download csv batch result.");
        }

        File file;
        try {
            // Same flow as the full-result download, but the file holds only the users whose
            // registration or update failed.
            file = userBatchService.getJobResultFailsAsFile(job.getJobId());
        } catch (IOException e) {
            throw new BadRequestException("Failure to save result file.", e);
        }

        String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(job.getStartedAt());
        String fileName = messageSourceHelper.getMessage("admin.user.csv.fail.download.filename", fileDate);

        try {
            attachFileHelper.responseFile(request, response, file, fileName, file.length());
        } catch (IOException e) {
            throw new BadRequestException("Failure to stream result file.", e);
        }

        // false records that only the failure rows were downloaded.
        auditManager.auditDownloadUserCSVResult(actor, false);
    }

    @RequestMapping(value="/user/download/all", method = RequestMethod.GET, produces={"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadAllUsers() {
        PageModel<UserCSVModel> userList = null;
        try {
            // Fetches page 0 with up to 65536 users in one request, so companies with more users
            // get a truncated export. Any exception from the service becomes a generic 400.
            userList = userWebService.gets(getSessionUser(), 0, 65536, USER_DEFAULT_PROPERTY, USER_DEFAULT_DIRECTION);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Audited only after the fetch succeeds, since a failed fetch has already thrown.
        auditManager.auditDownloadUsers(getSessionUser());

        // Builds a CSV response from the page content, using the localized file name key and the
        // export column set. The mapping declares both text/csv and JSON output.
        return buildCsvData(userList.getContent(), "admin.user.download.filename", CsvFieldConstants.USERS_DOWNLOAD_ALL);
    }

    /**
     * 회원 등록용 양식을 Excel file 로 다운로드 한다
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws IOException
     */
    @RequestMapping(value = "/user/excel/download/form", method = RequestMethod.GET)
    public void getDeptUploadFormExcel(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Headers are set before the workbook is written, because once body bytes reach the output
        // stream the headers can no longer change.
        attachFileHelper.setDownloadResponseHeader(messageHelper.getMessage("upload.form.member.file.name"), req, res);
        // The template workbook goes straight to the response stream, and any IOException
        // propagates to the caller unwrapped.
        userExcelService.getUserUploadFormDaouWorkBook().write(res.getOutputStream());
    }

    /**
     * 회원 정보 Excel 파일 다운로드
     */
    @RequestMapping(value = "/user/excel/download", method = RequestMethod.GET)
    public void getDeptListExcel(HttpServletRequest req, HttpServletResponse res) {
        // The name is the localized list title, an underscore, an eight-digit year-month-day stamp
        // from the current time, and the .xlsx extension.
        String fileName = messageHelper.getMessage("admin.activity.account.list") +
                "_" + new DateTime().toString("yyyyMMdd") + ".xlsx";
        try {
            attachFileHelper.setDownloadResponseHeader(fileName, req, res);
            userExcelService.getUserListDaouWorkBook(getSessionUser().getCompanyId()).write(res.getOutputStream());
        } catch (IOException e) {
            // Unlike the CSV result downloads, a streaming failure here is reported as a 500.
            throw new InternalServerErrorException("Failure to stream result file : IOException!!", e);
        }
    }

    /**
     * 회원 정보 Excel 파일 업로드
     *
     * @param excelModel UploadAttachModel
     */
    @RequestMapping(value = "/user/excel/upload", method = RequestMethod.POST)
    @ResponseBody
    public Response uploadUser(@RequestBody UploadAttachModel excelModel) {
        // Unlike the CSV upload, this path wraps no service exceptions and writes no audit entry.
        userExcelService.uploadUserByExcel(getSessionCompanyId(), getSessionUserId(), excelModel);
        return buildOkResponse();
    }

    /**
     * 회원 업로드 작업의 상태를 반환한다.
     *
     * @return AdminJobStatusModel AdminJobStatusModel
     */
    @RequestMapping(value = "/user/excel/result", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminJobStatusModel> getLatestExcelUploadJobStatus() {
        Long companyId = getSessionUser().getCompanyId();

        // The Excel flow keeps its own jobs, so this status is independent of the CSV job reported
        // by GET /user/csv.
        AdminJobStatusModel jobModel = userExcelService.getLatestJobStatus(companyId);

        return new ResponseWrapper<>(jobModel);
    }

    /**
     * 회원 전체이력 다운로드 API ( Excel )
     *
     * @param response HttpServletResponse
     */
    @RequestMapping(value = "/user/excel/download/result/all", method = RequestMethod.GET)
    @ResponseBody
    public void downloadLatestJobResult(HttpServletResponse response) {
        Long companyId = getSessionUser().getCompanyId();

        AdminJobStatusModel job = userExcelService.getLatestJobStatus(companyId);
        // A null status, meaning no job to report, and an unfinished job are both rejected with
        // the same message key.
        if (job.getJobStatus() == null || !job.getJobStatus().isFinished()) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }

        // The service returns a file object that writes itself into the response, so nothing is
        // returned here.
        userExcelService.getJobResultExcelFile(job.getJobId()).writeFile(response);
    }

    /**
     * 회원 작업이력 다운로드 API ( Excel )
     *
     * @param response HttpServletResponse
     */
    @RequestMapping(value = "/user/excel/download/result/fail", method = RequestMethod.GET)
    @ResponseBody
    public void downloadLatestFailJobResult(HttpServletResponse response) {
        SessionUser actor = getSessionUser();

        AdminJobStatusModel job = userExcelService.getLatestJobStatus(actor.getCompanyId());
        if (job.getJobStatus() == null || !job.getJobStatus().isFinished()) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }

        // Same guard as the full-result download, but only failed rows are written.
        userExcelService.getJobResultFailsExcelFile(job.getJobId()).writeFile(response);
    }

    /**
     * 회원 전체이력 다운로드 API ( 리스트 )
     *
     * @return List<UserExcelResultModel> 회원 이력 리스트
     */
    @RequestMapping(value = "/user/excel/result/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<UserExcelResultModel>> downloadLatestJobResultList() {
        Long companyId = getSessionUser().getCompanyId();

        AdminJobStatusModel job = userExcelService.getLatestJobStatus(companyId);

        if (job.getJobStatus() == null || !job.getJobStatus().isFinished()) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }

        // Returns the same full result as the Excel download, as a JSON list instead of a file.
        List<UserExcelResultModel> result = userExcelService.getJobResultModel(job.getJobId());

        return buildResponse(result);
    }

    /**
     * 회원 작업이력 다운로드 API ( 리스트 )
     *
     * @return List<UserExcelResultModel> 회원 이력 리스트
     */
    @RequestMapping(value = "/user/excel/result/fail", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<UserExcelResultModel>> downloadLatestFailJobResultList() {
        SessionUser actor = getSessionUser();

        AdminJobStatusModel job = userExcelService.getLatestJobStatus(actor.getCompanyId());
        if (job.getJobStatus() == null || !job.getJobStatus().isFinished()) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }

        // JSON counterpart of the failure-only Excel download.
        List<UserExcelResultModel> result = userExcelService.getJobResultFailsModel(job.getJobId());

        return buildResponse(result);
    }

    /**
     * 회원 재업로드
     *
     * @param userExcelModels List<UserExcelModel>
     */
    @RequestMapping(value = "/user/excel/reupload", method = RequestMethod.POST)
    @ResponseBody
    public Response reUploadUser(@RequestBody List<UserExcelModel> userExcelModels) {
        // Re-uploads edited rows sent as JSON in the request body, rather than through an
        // attachment.
        userExcelService.reuploadUser(getSessionCompanyId(), getSessionUserId(), userExcelModels);
        return buildOkResponse();
    }

}
