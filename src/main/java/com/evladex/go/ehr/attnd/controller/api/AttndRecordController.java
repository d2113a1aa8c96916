/*
 * Serves the attendance REST API: clocking in and out for the signed-in user, adding, editing and
 * removing attendance statuses for a given user, reading daily, monthly, department and company
 * records, exporting them as Excel workbooks, and reading permissions and the monthly action log.
 * Each handler takes the acting user and company from the session helpers inherited from
 * ApiController, hands the work to AttndRecordWebService, and either wraps the result with
 * buildResponse or builds an ExcelResponse. The clock and status handlers resolve the client IP
 * and pass it to AttndAuthHelper.validateIp before any service call. Handlers that take a
 * TimeZoneOffset header apply it to the request model, or pass it to the service, before the
 * record is processed. The controller keeps no per-request state; it holds only the injected
 * collaborators.
 */
package com.evladex.go.ehr.attnd.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.ExcelDownloadHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.domain.model.AttndAuthModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelMyRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndMonthlyRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordDetailModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordStatusModel;
import com.evladex.go.ehr.attnd.service.AttndRecordWebService;

import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Inherits the session accessors (getSessionUserId, getSessionCompanyId, getSessionUser) and the
 * buildResponse and buildOkResponse wrappers used throughout.
 */
@Controller
public class AttndRecordController extends ApiController {
    @Autowired
    private AttndRecordWebService recordWebService;

    @Autowired
    private DeptWebService deptWebService;

    @Autowired
    private MessageSourceHelper messageSourceHelper;

    @Autowired
    private ExcelDownloadHelper excelDownloadHelper;

    @Autowired
    private AttndAuthHelper attndAuthHelper;

    @Autowired
    private UserService userService;

    @Autowired
    private CompanyService companyService;

    /**
     * Get current user's record for yyyyMMdd at TimeZoneOffset.
     */
    @RequestMapping(value = "/ehr/attnd/record", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AttndRecordDetailModel> getRecord(HttpServletRequest request,
                                                             @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) {
        // The log date string comes from the current time combined with the client's offset, so
        // the record looked up follows the caller's calendar day. The session user id always
        // selects whose record is read; no user id comes from the request.
        String logDate = TimeHelper.makeNowYYYYMMDD(timeZoneOffset);
        AttndRecordDetailModel model = recordWebService.getRecordDetail(getSessionUserId(), logDate);
        return buildResponse(model);
    }

    /**
     * Clock-in current user's record.
     */
    @RequestMapping(value = "/ehr/attnd/clockin", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AttndRecordDetailModel> clockIn(HttpServletRequest request,
                                                           @RequestBody AttndRecordModel recordModel,
                                                           @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) throws UnknownHostException {
        // The same IP string is used for the company check and then passed to clockIn, so the IP
        // handed to the service is the one that was checked.
        String requestIp = WebUtil.getClientIp(request);
        // The return value is ignored, so any rejection has to come from validateIp itself. The
        // call comes before the model is changed or the service is called.
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);
        // The device is taken from the request and overwrites any clockInDevice value in the body,
        // so the client cannot choose the recorded device.
        recordModel.setClockInDevice(ClientType.from(request));
        // Unlike the status handlers, the raw offset is passed to the service here instead of
        // being applied to the model first.
        AttndRecordDetailModel model = recordWebService.clockIn(getSessionUserId(), requestIp, recordModel, timeZoneOffset);
        return buildResponse(model);
    }

    /**
     * Clock-out current user's record.
     */
    @RequestMapping(value = "/ehr/attnd/clockout", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AttndRecordDetailModel> clockOut(HttpServletRequest request,
                                                            @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset,
                                                            @RequestBody AttndRecordModel recordModel) throws UnknownHostException {
        // Same IP resolution and check as clock-in, in the same order, before the service call.
        String requestIp = WebUtil.getClientIp(request);
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);
        // Only clockOutDevice is stamped here; any other device field in the body is left as sent.
        recordModel.setClockOutDevice(ClientType.from(request));
        AttndRecordDetailModel model = recordWebService.clockOut(getSessionUserId(), requestIp, recordModel, timeZoneOffset);
        return buildResponse(model);
    }

    /**
     * Create record status of user at date schedule(startDate, endDate) (can be period)
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/status", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<List<AttndRecordStatusModel>> createStatus(HttpServletRequest request, @PathVariable("userId") long userId,
                                                                      @RequestBody AttndRecordStatusModel recordStatusModel,
                                                                      @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) throws UnknownHostException {
        // Status changes are subject to the same company IP check as clocking. It runs before the
        // body is converted or stored.
        String requestIp = WebUtil.getClientIp(request);
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);

        // The body is changed in place. This must happen before createStatus, so the service
        // receives the start and end dates already adjusted by the client's offset.
        recordStatusModel.applyTimeZone(timeZoneOffset);

        // The path userId is the user whose status is created, and the session user is the one
        // acting; both go to the service. A list comes back because one request may cover a period
        // rather than a single day.
        List<AttndRecordStatusModel> models = recordWebService.createStatus(userId, getSessionUserId(), recordStatusModel);

        return buildResponse(models);
    }

    /**
     * Edit record status of user at date.
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/status/{statusId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AttndRecordStatusModel> createStatus(HttpServletRequest request, @PathVariable("userId") long userId,
                                                                @PathVariable("statusId") long statusId, @RequestBody AttndRecordStatusModel recordStatusModel,
                                                                @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) throws UnknownHostException {
        // Shares the request path with deleteStatus and differs from it by HTTP method; the IP
        // check runs first here as well.
        String requestIp = WebUtil.getClientIp(request);
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);

        // The offset is applied before updateStatus, as in creation, so stored dates are converted
        // in the same way for new and edited statuses.
        recordStatusModel.applyTimeZone(timeZoneOffset);
        AttndRecordStatusModel model = recordWebService.updateStatus(userId, getSessionUserId(), statusId, recordStatusModel);
        return buildResponse(model);
    }

    /**
     * Delete record status of user.
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/status/{statusId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteStatus(HttpServletRequest request, @PathVariable("userId") long userId, @PathVariable("statusId") long statusId) throws UnknownHostException {
        // Deleting a single status needs no body and no TimeZoneOffset header, because the status
        // is identified only by statusId together with the path user.
        String requestIp = WebUtil.getClientIp(request);
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);

        recordWebService.deleteStatus(userId, getSessionUserId(), statusId);
        return buildOkResponse();
    }

    /**
     * Delete status in term
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/status/term", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteStatusTerm(HttpServletRequest request,
                                     @PathVariable("userId") long userId,
                                     @RequestBody AttndRecordStatusModel recordStatusModel,
                                     @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) throws UnknownHostException {
        String requestIp = WebUtil.getClientIp(request);
        attndAuthHelper.validateIp(getSessionCompanyId(), requestIp);

        // This DELETE carries a request body holding the date range. The offset is applied to that
        // range before deleteStatusTerm uses it, as with creation.
        recordStatusModel.applyTimeZone(timeZoneOffset);
        recordWebService.deleteStatusTerm(userId, getSessionUserId(), recordStatusModel);
        return buildOkResponse();

    }

    /**
     * Get selected user's records of logMonth(YYYYMM).
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/record/month/{month}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AttndRecordModel>> getUserRecordsByMonth(@PathVariable("userId") Long userId, @PathVariable("month") String logMonth,
                                                                         @RequestParam(value = "property", defaultValue = "logDate") String property,
                                                                         @RequestParam(value = "direction", defaultValue = "asc") String direction) {
        // logMonth goes to the service exactly as given in the path; no format check happens in
        // the controller. The target user comes from the path and the acting user from the
        // session.
        List<AttndRecordModel> recordModels = recordWebService.getRecordsByMonth(userId, getSessionUserId(), logMonth);
        return buildResponse(recordModels);
    }

    /**
     * get member record page.
     */
    @RequestMapping(value = "/ehr/attnd/record/month/{month}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AttndMonthlyRecordModel>> getRecordsByMonth(@PathVariable("month") String logMonth,
                                                                                 @RequestParam(value = "deptid", required = false) Long deptId,
                                                                                 @RequestParam(value = "page", defaultValue = "0") int page,
                                                                                 @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                                 @RequestParam(value = "property", defaultValue = "userName") String property,
                                                                                 @RequestParam(value = "direction", defaultValue = "asc") String direction,
                                                                                 @RequestParam(value = "searchtype", required = false) String searchType,
                                                                                 @RequestParam(value = "keyword", required = false) String keyword) {
        // The company always comes from the session, so deptId, searchType and keyword only narrow
        // results within the caller's company. Paging and sort parameters are passed through
        // unchanged; with defaults, page 0 with offset 20 sorted by userName ascending.
        PageModel<AttndMonthlyRecordModel> monthlyRecordPages = recordWebService.getMonthlyRecords(getSessionCompanyId(), logMonth, deptId, searchType, keyword, page, offset, property, direction);
        return buildResponse(monthlyRecordPages);
    }

    /**
     * download monthly records excel.
     */
    @RequestMapping(value = "/ehr/attnd/record/month/{month}/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownloadRecordsByMonth(@PathVariable("month") String logMonth,
                                                     @RequestParam(value = "deptid", required = false) Long deptId,
                                                     @RequestParam(value = "page", defaultValue = "0") int page,
                                                     @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                     @RequestParam(value = "property", defaultValue = "userName") String property,
                                                     @RequestParam(value = "direction", defaultValue = "asc") String direction,
                                                     @RequestParam(value = "searchtype", required = false) String searchType,
                                                     @RequestParam(value = "keyword", required = false) String keyword) {
        // Runs the same paged query as getRecordsByMonth, and only getContent() of the selected
        // page goes into the workbook. With defaults, that is page 0 with offset 20.
        PageModel<AttndMonthlyRecordModel> monthlyRecordPages = recordWebService.getMonthlyRecords(getSessionCompanyId(), logMonth, deptId, searchType, keyword, page, offset, property, direction);
        XSSFWorkbook workBook = excelDownloadHelper.makeMonthlyExcel(monthlyRecordPages.getContent(), logMonth);
        // Without deptId the name part is empty. For example, month 202403 and no department give
        // the header message followed by "202403_.xlsx".
        String deptName = (deptId == null) ? "" : deptWebService.getActiveSimpleDeptModel(deptId).getName();
        return new ExcelResponse(workBook,
                messageSourceHelper.getMessage("attnd.record.excel.header", new Object[0]) + logMonth + "_" + deptName + ".xlsx");
    }

    /**
     * Update daily record of user.
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/record/{recordId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AttndRecordModel> editRecords(@PathVariable("userId") long userId,
                                                         @PathVariable("recordId") long recordId, @RequestBody AttndRecordModel recordModel,
                                                         @RequestHeader(value = "TimeZoneOffset", required = true) Integer timeZoneOffset) {
        // The offset is applied to the body before editRecord, so the stored times are already
        // adjusted when the service receives them. The path userId is the owner of the record and
        // recordId identifies it.
        recordModel.applyTimeZone(timeZoneOffset);
        AttndRecordModel model = recordWebService.editRecord(userId, getSessionUserId(), recordId, recordModel);
        return buildResponse(model);
    }

    /**
     * Get clock-in record of department users.
     */
    @RequestMapping(value = "/ehr/attnd/deptmember/record", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AttndExcelRecordModel>> getDeptMemberRecords(@RequestParam(value = "searchdate") String searchDate,
                                                                                  @RequestParam(value = "deptid") long deptId,
                                                                                  @RequestParam(value = "includesubdept", defaultValue = "false") boolean includeSubDept,
                                                                                  @RequestParam(value = "page", defaultValue = "0") int page,
                                                                                  @RequestParam(value = "offset", defaultValue = "30") int offset,
                                                                                  @RequestParam(value = "property", defaultValue = "userName") String property,
                                                                                  @RequestParam(value = "direction", defaultValue = "asc") String direction,
                                                                                  @RequestParam(value = "searchtype", required = false) String searchType,
                                                                                  @RequestParam(value = "keyword", required = false) String keyword) {
        // Only the session user id is passed, not the company. deptId is required here, and
        // includeSubDept defaults to false, so only the named department is searched unless the
        // caller asks for more.
        PageModel<AttndExcelRecordModel> recordModels = recordWebService.getDeptMemberRecords(getSessionUserId(), searchDate, deptId, includeSubDept, page, offset, searchType, keyword, property, direction);
        return buildResponse(recordModels);
    }

    /**
     * Get clock-in record of Company users.
     */
    @RequestMapping(value = "/ehr/attnd/company/record", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AttndExcelRecordModel>> getCompanyRecords(@RequestParam(value = "searchdate") String searchDate,
                                                                               @RequestParam(value = "page", defaultValue = "0") int page,
                                                                               @RequestParam(value = "offset", defaultValue = "30") int offset,
                                                                               @RequestParam(value = "property", defaultValue = "userName") String property,
                                                                               @RequestParam(value = "direction", defaultValue = "desc") String direction,
                                                                               @RequestParam(value = "searchtype", required = false) String searchType,
                                                                               @RequestParam(value = "keyword", required = false) String keyword) {
        // Both the session user and company are passed. The default sort direction here is desc,
        // whereas the department and monthly lists default to asc.
        PageModel<AttndExcelRecordModel> recordModels = recordWebService.getCompanyRecords(getSessionUserId(), getSessionCompanyId(), searchDate, page, offset, searchType, keyword, property, direction);
        return buildResponse(recordModels);
    }

    /**
     * Exports one day's records for a department, optionally including sub-departments. It checks
     * viewer rights, chooses GPS columns from the session user, and builds a file named after the
     * date and the department.
     */
    @RequestMapping(value = "/ehr/attnd/download/deptmember/record", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownloadDeptAttndRecords(@RequestParam(value = "searchdate") String searchDate,
                                                       @RequestParam(value = "deptid") long deptId,
                                                       @RequestParam(value = "includesubdept", defaultValue = "false") boolean includeSubDept) {

        // The viewer check for this department runs before any user, record or department lookup.
        attndAuthHelper.checkViewer(getSessionUserId(), getSessionCompanyId(), deptId);
        User user = userService.get(getSessionUserId());
        // The GPS choice is made once from the session user. The same flag drives both the row
        // query and the header layout, so the row data and the columns stay in step.
        boolean isUseGps = attndAuthHelper.validRecordGps(user);
        List<AttndExcelRecordModel> model = recordWebService.getDeptAttndRecordListForExcel(searchDate, deptId, includeSubDept, getSessionCompanyId(), isUseGps);
        String deptName = deptWebService.getActiveSimpleDeptModel(deptId).getName();
        // The header workbook and the row list are built separately and combined inside
        // ExcelResponse. The numeric arguments and the UTF-8 charset are passed to it unchanged.
        XSSFWorkbook ws = excelDownloadHelper.getRecordListHeader(isUseGps);
        return new ExcelResponse(ws, 0, 1, model,
                messageSourceHelper.getMessage("attnd.record.excel.header", new Object[0]) + searchDate + "_" + deptName + ".xlsx", Charset.forName("UTF-8"));
    }

    /**
     * Company-wide version of the daily export. The viewer check gets null in place of a
     * department id, and the GPS choice comes from the company settings instead of the user.
     */
    @RequestMapping(value = "/ehr/attnd/download/company/record", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownloadCompanyAttndRecords(@RequestParam(value = "searchdate") String searchDate) {
        attndAuthHelper.checkViewer(getSessionUserId(), getSessionCompanyId(), null);
        Company company = companyService.getCompany(getSessionCompanyId());
        // Deriving the GPS flag from the Company here, rather than from the User, is the one point
        // where the company export picks its columns differently from the department export.
        boolean isUseGps = attndAuthHelper.validRecordGps(company);
        List<AttndExcelRecordModel> model = recordWebService.getCompanyAttndRecordListForExcel(searchDate, getSessionCompanyId(), isUseGps);
        XSSFWorkbook ws = excelDownloadHelper.getRecordListHeader(isUseGps);
        // The file name uses the company name held on the session user, so no extra company lookup
        // is needed beyond the one made for the GPS flag.
        return new ExcelResponse(ws, 0, 1, model,
                messageSourceHelper.getMessage("attnd.record.excel.header", new Object[0]) + searchDate + "_" + getSessionUser().getCompanyName() + ".xlsx", Charset.forName("UTF-8"));
    }

    /**
     * Exports one user's records for a month. userid names the target user and the session user is
     * passed as the one asking, leaving the service to relate the two.
     */
    @RequestMapping(value = "/ehr/attnd/download/record", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownloadMyAttndRecords(@RequestParam(value = "month") String month,
                                                     @RequestParam(value = "userid") long userid) {

        // The list type here is AttndExcelMyRecordModel, so it is paired with getMyRecordHeader
        // rather than the GPS-dependent list header used by the other exports.
        List<AttndExcelMyRecordModel> model = recordWebService.getAttndRecordListForExcel(month, userid, getSessionUserId());
        XSSFWorkbook ws = excelDownloadHelper.getMyRecordHeader();
        // The file name takes the session user's login id, whichever userid was requested, after
        // the month. For example, month 202403 gives the header message followed by "202403_" and
        // that login id.
        return new ExcelResponse(ws, 0, 1, model,
                messageSourceHelper.getMessage("attnd.record.excel.header", new Object[0]) + month + "_" + getSessionUser().getLoginId() + ".xlsx", Charset.forName("UTF-8"));
    }

    /**
     * Returns the attendance permission model for the path user as seen by the session user. The
     * two ids go to the service in that order.
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/auth", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AttndAuthModel> getRecordAuth(@PathVariable("userId") Long userId) {
        // userId is a boxed Long bound from the path, and the session user id is added by the
        // controller rather than taken from the request.
        AttndAuthModel model = recordWebService.getAttendanceAuth(userId, getSessionUserId());
        return buildResponse(model);
    }

    /**
     * Get activity log of month.
     */
    @RequestMapping(value = "/ehr/attnd/user/{userId}/month/{month}/actionlog", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ActionLogModel>> getActivityLog(@PathVariable("userId") Long userId,
                                                                     @PathVariable("month") String month,
                                                                     @RequestParam(value = "page", defaultValue = "0") int page,
                                                                     @RequestParam(value = "offset", defaultValue = "20") int offset) {
        // Pages through the action log of the path user for the given month. page defaults to 0
        // and offset to 20, the same defaults as the monthly record list, and both are passed
        // through unchanged.
        PageModel<ActionLogModel> actionLogs = recordWebService.getActivityLog(userId, getSessionUserId(), month, page, offset);
        return buildResponse(actionLogs);
    }
}
