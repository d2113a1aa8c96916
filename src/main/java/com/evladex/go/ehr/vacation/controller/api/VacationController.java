/*
 * Serves the vacation REST endpoints for the session user. These cover reading one's own or
 * another user's vacation details, point items and terms, and adjusting points. They also handle
 * uploading points by CSV and reading or saving company settings for management, working-year
 * points and auto-creation. Most handlers take the caller's ids from getSessionUserId and
 * getSessionCompanyId, delegate to VacationWebService or WorkingYearWebService, and wrap results
 * with buildResponse or buildOkResponse. CSV uploads run in the background through
 * VacationCsvUploadManager, so a client starts a job, reads its status and then downloads its
 * result file. Some handlers, such as the CSV upload, the working-year save and auto-creation,
 * check the caller with VacationAuthHelper first.
 */
package com.evladex.go.ehr.vacation.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.DayOfWeek;
import com.evladex.go.common.util.JsonUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.ehr.vacation.component.CompanyVacationAutoCreator;
import com.evladex.go.ehr.vacation.component.VacationAuthHelper;
import com.evladex.go.ehr.vacation.component.VacationCsvUploadManager;
import com.evladex.go.ehr.vacation.domain.model.AutoCreateModel;
import com.evladex.go.ehr.vacation.domain.model.CompanyManageConfig;
import com.evladex.go.ehr.vacation.domain.model.VacationCountModel;
import com.evladex.go.ehr.vacation.domain.model.VacationDetailModel;
import com.evladex.go.ehr.vacation.domain.model.VacationDetailOptionModel;
import com.evladex.go.ehr.vacation.domain.model.VacationIdsModel;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;
import com.evladex.go.ehr.vacation.domain.model.VacationPointItemModel;
import com.evladex.go.ehr.vacation.domain.model.VacationUpdateModel;
import com.evladex.go.ehr.vacation.domain.model.VacationYearPointModel;
import com.evladex.go.ehr.vacation.service.VacationWebService;
import com.evladex.go.ehr.vacation.service.WorkingYearWebService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.joda.time.DateTime;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vacationWebService",
        "vacationYearPointWebService",
        "vacationUploadManager",
        "vacationAutoCreator",
        "companyService",
        "attachFileHelper",
        "vacationAuthHelper"})))
public class VacationController extends ApiController {
    private VacationWebService vacationWebService;
    private WorkingYearWebService vacationYearPointWebService;

    private VacationCsvUploadManager vacationUploadManager;
    private CompanyVacationAutoCreator vacationAutoCreator;
    private CompanyService companyService;
    private AttachFileHelper attachFileHelper;
    private VacationAuthHelper vacationAuthHelper;

    @GetMapping("/ehr/vacation/my")
    public VacationDetailModel getVacation(@RequestParam(value = "baseDate", required = false) Date baseDate) {
        // An omitted baseDate arrives as null, and Joda's DateTime treats a null instant as now,
        // so the details default to the current time.
        return vacationWebService.getMyVacation(getSessionUserId(), new DateTime(baseDate).toDate());
    }

    @GetMapping("/ehr/vacation/manage/{userId}")
    public VacationDetailOptionModel getVacation(@RequestParam(value = "baseDate", required = false) Date baseDate, @PathVariable("userId") Long targetUserId) {
        // Same null-to-now default; the session user goes in as requester alongside the target
        // user.
        return vacationWebService.getUserVacation(getSessionUserId(), targetUserId, new DateTime(baseDate).toDate());
    }

    /**
     * upload csv sample.
     *
     * @param accountUseEhr account
     * @return response
     */
    @GetMapping(value = "/ehr/vacation/company/upload/sample", produces = {"text/csv", "application/json"})
    public CsvResponse uploadSample(@RequestParam(value = "accountUseEhr", defaultValue = "false") boolean accountUseEhr) {
        // The file name is the localized text for this message key with .csv appended.
        String fileName = messageSourceHelper.getMessage("vacation.manage.upload.sample") + ".csv";

        List<VacationModel> models = Lists.newArrayList();
        // No models are supplied, so no vacation rows are serialized; which columns appear depends
        // on accountUseEhr.
        return buildCsvData(models, fileName, Charset.forName("UTF-8"), VacationModel.getUploadCsvFieldNames(accountUseEhr));
    }

    /**
     * create vaction points by upload csv
     */
    @PostMapping("/vacation/upload")
    public Response uploadVacationPointStat(@RequestBody UploadAttachModel csvModel, @RequestParam(value = "accountUseEhr", defaultValue = "false") boolean accountUseEhr) {
        // Checked before the job starts, so a caller rejected here never creates an upload job.
        vacationAuthHelper.validateMaster(getSessionUserId());

        try {
            // The upload runs in the background. An IOException from the manager means the CSV
            // could not be read, and an IllegalStateException is reported as a job already
            // running. Both become BadRequestException, and success here only means the job was
            // started.
            vacationUploadManager.createVacationAsync(getSessionCompanyId(), getSessionUserId(), csvModel, accountUseEhr);
        } catch (IOException e) {
            throw new BadRequestException("Can't read csv file.", e);
        } catch (IllegalStateException e) {
            throw new BadRequestException("The job is already running.", e);
        }
        return Response.createSuccessResponse();
    }

    @GetMapping("/vacation/upload/result/download")
    public void downloadCsvUploadResult(HttpServletRequest request, HttpServletResponse response,
                                        @RequestParam(value = "accountUseEhr", defaultValue = "false") boolean accountUseEhr) {
        // The session user's latest job is used both to locate the result file and to stamp the
        // download name.
        AdminJobStatusModel job = vacationUploadManager.getLatestJobStatus(getSessionUserId());
        File file = vacationUploadManager.getCsvUploadResultFile(job, accountUseEhr);

        // A new SimpleDateFormat per request because instances are not thread-safe; the pattern
        // uses dashes and an underscore so the stamp fits in a file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
        String fileDate = formatter.format(job.getStartedAt());
        String fileName = messageSourceHelper.getMessage("admin.user.csv.total.download.filename", fileDate);

        try {
            // The file's byte length is passed along for the response; a streaming IOException
            // becomes a BadRequestException.
            attachFileHelper.responseFile(request, response, file, fileName, file.length());
        } catch (IOException e) {
            throw new BadRequestException("Failure to stream result file.", e);
        }
    }

    /**
     * get vacaion result.
     * upload business logic is operating background. So return job-status model.
     */
    @GetMapping("/vacation/upload/result")
    public ResponseWrapper<AdminJobStatusModel> getCsvUploadResult(HttpServletRequest request, HttpServletResponse response) {
        // Returns the session user's most recent upload job status, the same lookup the download
        // uses.
        return buildResponse(vacationUploadManager.getLatestJobStatus(getSessionUserId()));
    }

    @GetMapping("/vacation/item")
    public ResponseWrapper<List<VacationPointItemModel>> getVacationPointItems(@RequestParam(value = "baseDate", required = false) String baseDateStr) {
        // The session user is both target and requester; baseDateStr is passed on unparsed.
        return buildResponse(vacationWebService.getVacationPointItem(getSessionUserId(), getSessionUserId(), baseDateStr));
    }

    @GetMapping("/vacation/item/{userId}")
    public ResponseWrapper<List<VacationPointItemModel>> getVacationPointItems(@RequestParam(value = "baseDate", required = false) String baseDateStr,
                                                                               @PathVariable("userId") Long userId) {
        // Here the path userId is the target and the session user the requester.
        return buildResponse(vacationWebService.getVacationPointItem(userId, getSessionUserId(), baseDateStr));
    }

    /**
     * add point to the vacation and update the hire date.
     *
     * @param userId vacation holder
     * @param model  vacationUpdateModel
     * @return response
     */
    @PutMapping("/ehr/vacation/company/point/{userId}")
    public Response addPointAndUpdateHireDate(@PathVariable Long userId, @RequestBody VacationUpdateModel model) {
        // The session user is the acting user, and the path userId is the holder whose points and
        // hire date change.
        vacationWebService.addPointAndUpdateHireDate(getSessionUserId(), userId, model);
        return buildOkResponse();
    }

    @PutMapping("/ehr/vacation/company/points/all")
    public Response allUpdatePoint(@RequestBody VacationUpdateModel model) {
        // Applies the model across the session user's company.
        vacationWebService.addPointAll(getSessionUserId(), getSessionCompanyId(), model);
        return buildOkResponse();
    }

    @PutMapping("/ehr/vacation/company/points")
    public Response updatePoints(@RequestBody VacationIdsModel idsModel) {
        // Applies point changes to the ids carried by idsModel, acting as the session user.
        vacationWebService.addPoints(getSessionUserId(), idsModel);
        return buildOkResponse();
    }

    @RequestMapping(value = "/ehr/vacation/count", method = RequestMethod.GET)
    @ResponseBody
    @Deprecated
    public ResponseWrapper<VacationCountModel> getVacationCount(@RequestParam("startDate") String startDate,
                                                          @RequestParam("endDate") String endDate,
                                                          @RequestParam(value = "closedDayOfWeek", required = false) String closedDayOfWeek,
                                                          @RequestParam(value = "calculationType", required = false, defaultValue = "holiday") String calculationType) throws ParseException {
        // Starts empty so a missing or empty closedDayOfWeek sends an empty map, not null.
        Map<DayOfWeek, Boolean> closedDayOfWeekMap = new HashMap<>();
        if (StringUtil.isNotEmpty(closedDayOfWeek)) {
            // The parameter is a JSON object mapping DayOfWeek constants to booleans; the
            // anonymous TypeReference keeps the generic key and value types for Jackson.
            closedDayOfWeekMap = JsonUtil.readValue(closedDayOfWeek, new TypeReference<Map<DayOfWeek, Boolean>>() {
            });
        }
        // calculationType falls back to holiday when not given.
        return buildResponse(vacationWebService.getVacationCount(getSessionCompanyId(), startDate, endDate, closedDayOfWeekMap, calculationType));
    }

    @GetMapping("/ehr/vacation/manage/config")
    public ResponseWrapper<CompanyManageConfig> getManageConfig() {
        CompanyManageConfig companyManageConfig = vacationWebService.getCompanyManageConfig(getSessionUserId(), getSessionCompanyId());
        return buildResponse(companyManageConfig);
    }

    @PostMapping("/ehr/vacation/manage/config")
    public Response saveMangeConfig(@RequestBody CompanyManageConfig companyManageConfig) {
        // Saved for the session company with the session user as the actor.
        vacationWebService.saveCompanyManageConfig(getSessionUserId(), getSessionCompanyId(), companyManageConfig);
        return buildOkResponse();
    }

    @GetMapping("/ehr/vacation/workingyear/config")
    public ResponseWrapper<List<VacationYearPointModel>> getYearPointList() {
        return buildResponse(vacationYearPointWebService.getList(getSessionCompanyId()));
    }

    @PostMapping("/ehr/vacation/workingyear/config")
    public Response saveYearPointList(@RequestBody List<VacationYearPointModel> models) {
        // Only a caller passing validateMaster can save the company's working-year point list.
        vacationAuthHelper.validateMaster(getSessionUserId());
        vacationYearPointWebService.save(models, getSessionCompanyId());
        return buildOkResponse();
    }

    @GetMapping("/ehr/vacation/company/autocreate")
    public ResponseWrapper<AutoCreateModel> getAutoCreate() {
        AutoCreateModel autoCreateModel = vacationWebService.getAutoCreateConfig(getSessionCompanyId());
        return buildResponse(autoCreateModel);
    }

    @PostMapping("/ehr/vacation/company/autocreate")
    public Response saveAutoCreate(@RequestBody AutoCreateModel model) {
        vacationWebService.saveAutoCreateConfig(getSessionUserId(), getSessionCompanyId(), model);
        return buildOkResponse();
    }

    @GetMapping("/ehr/vacation/autocreate")
    public void autoCreate(@RequestParam("baseDate") String baseDateStr) {
        // The master check precedes the company lookup, so a rejected caller triggers no
        // auto-creation.
        vacationAuthHelper.validateMaster(getSessionUserId());
        Company company = companyService.getCompany(getSessionCompanyId());
        // Auto-creation runs for the loaded company at the base date resolved by getBaseDate; the
        // handler returns no body.
        vacationAutoCreator.executeAutoCreationByCompany(getBaseDate(baseDateStr), company);
    }

    @GetMapping("/ehr/vacation/my/terms")
    public List<VacationModel> getVacations() {
        // No check is made here since the target is the session user.
        return vacationWebService.getVacationsByUser(getSessionUserId());
    }

    @GetMapping("/ehr/vacation/{userId}/terms")
    public List<VacationModel> getVacationsByUser(@PathVariable("userId") Long userId) {
        // validateReader must pass before another user's terms are read.
        vacationAuthHelper.validateReader(getSessionUserId(), userId);
        return vacationWebService.getVacationsByUser(userId);
    }

    private Date getBaseDate(String baseDateStr) {
        // Null or empty text means now.
        if (StringUtil.isEmpty(baseDateStr)) {
            return new Date();
        }
        // Other text goes to Joda's DateTime, which parses ISO-8601 forms and throws
        // IllegalArgumentException on anything else.
        return new DateTime(baseDateStr).toDate();
    }
}
