/*
 * Serves vacation point statistics over HTTP: one user's figures, a department's list, a paged
 * company-wide list, and CSV exports of the department and company lists. Every handler takes the
 * caller's identity from the session helpers inherited from ApiController and passes it, with the
 * request filters, to VacationPointStatWebService. The JSON handlers wrap the result with
 * buildResponse. The CSV handlers pass the rows to buildCsvData with a dated file name, UTF-8
 * encoding and the column names from VacationPointStatModel.getDownloadCsvFieldNames. The company
 * download also writes the client's download token into a cookie before it queries.
 */
package com.evladex.go.ehr.vacation.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.vacation.domain.model.VacationPointStatModel;
import com.evladex.go.ehr.vacation.service.VacationPointStatWebService;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Controller
@RestController
public class VacationPointStatController extends ApiController {
    /**
     * Field-injected service that every handler in this controller delegates to; nothing else is
     * held in the controller's state.
     */
    @Autowired
    private VacationPointStatWebService statWebService;

    @GetMapping(value = "/ehr/vacation/stat/dept/{deptId}")
    public ResponseWrapper<List<VacationPointStatModel>> getByDept(@RequestParam(value = "baseDate", required = false) String baseDate,
                                                                   @PathVariable("deptId") Long deptId, @RequestParam(value = "direction", required = false) String direction) {
        // The session user goes in as the requester. baseDate and direction are forwarded as
        // received, so each is null when the request omits it.
        List<VacationPointStatModel> models = statWebService.getVacationPointStatsByDept(deptId, baseDate, getSessionUserId(), direction);
        return buildResponse(models);
    }

    @GetMapping(value = "/ehr/vacation/stat/dept/csv/{deptId}", produces = {"text/csv", "application/json"})
    public CsvResponse getCsvByDept(@RequestParam(value = "baseDate", required = false) String baseDate,
                                    @PathVariable("deptId") Long deptId) {
        // The name is the server's current day in the yyyyMMdd pattern (eight digits), a hyphen,
        // the localized text for the vacation.manage.list key, and ".csv".
        String fileName = new DateTime().toString("yyyyMMdd") + "-" + messageSourceHelper.getMessage("vacation.manage.list") + ".csv";
        // This uses the same service call as the JSON endpoint, but direction is fixed to null
        // because this export takes no sort parameter.
        List<VacationPointStatModel> models = statWebService.getVacationPointStatsByDept(deptId, baseDate, getSessionUserId(), null);
        return buildCsvData(models, fileName, Charset.forName("UTF-8"), VacationPointStatModel.getDownloadCsvFieldNames());
    }

    @GetMapping(value = "/ehr/vacation/stat")
    public ResponseWrapper<VacationPointStatModel> get(@RequestParam(value = "baseDate", required = false) String baseDate) {
        // The session user id is passed twice, as the requester and as the target user, so this
        // endpoint always returns the caller's own statistics.
        VacationPointStatModel model = statWebService.getVacationPointStat(getSessionUserId(), getSessionCompanyId(), getSessionUserId(), baseDate);
        return buildResponse(model);
    }

    @GetMapping(value = "/ehr/vacation/stat/{userId}")
    public ResponseWrapper<VacationPointStatModel> get(@RequestParam(value = "baseDate", required = false) String baseDate,
                                                       @PathVariable("userId") Long userId) {
        // The requester is still the session user, while the target comes from the path, so the
        // service receives both ids.
        VacationPointStatModel model = statWebService.getVacationPointStat(getSessionUserId(), getSessionCompanyId(), userId, baseDate);
        return buildResponse(model);
    }

    @GetMapping(value = "/ehr/vacation/stat/company/list")
    public ResponseWrapper<PageModel<VacationPointStatModel>> getList(@RequestParam(value = "baseDate", required = false) String baseDate,
                                                                      @RequestParam(value = "startHireDate", required = false) Date startHireDate,
                                                                      @RequestParam(value = "endHireDate", required = false) Date endHireDate,
                                                                      @RequestParam(value = "deptName", required = false) String deptName,
                                                                      @RequestParam(value = "userName", required = false) String userName,
                                                                      @RequestParam(value = "userStatus", required = false) String userStatus,
                                                                      @RequestParam(value = "page", defaultValue = "0") int page,
                                                                      @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                      @RequestParam(value = "property", required = false) String property,
                                                                      @RequestParam(value = "direction", required = false) String direction) {

        // The argument order differs from the request parameter order: the name and status filters
        // come before the hire dates. page defaults to 0 and offset to 20.
        PageModel<VacationPointStatModel> pageModel = statWebService.getVacationPointStatsByCompany(getSessionUserId(), getSessionCompanyId(), baseDate,
            deptName, userName, userStatus, startHireDate, endHireDate, page, offset, property, direction);

        return buildResponse(pageModel);
    }

    @PostMapping(value = "/ehr/vacation/stat/company/list/download", produces = {"text/csv", "application/json"})
    public CsvResponse csvDownloadByBasedate(HttpServletResponse response,
                                             @RequestParam(value = "baseDate", required = false) String baseDate,
                                             @RequestParam(value = "startHireDate", required = false) Date startHireDate,
                                             @RequestParam(value = "endHireDate", required = false) Date endHireDate,
                                             @RequestParam(value = "deptName", required = false) String deptName,
                                             @RequestParam(value = "userName", required = false) String userName,
                                             @RequestParam(value = "userStatus", required = false) String userStatus,
                                             @RequestParam(value = "page", defaultValue = "0") int page,
                                             @RequestParam(value = "offset", defaultValue = "9999999") int offset,
                                             @RequestParam(value = "property", required = false) String property,
                                             @RequestParam(value = "direction", required = false) String direction,
                                             @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // The token cookie is written to the response before the query and the CSV body are built.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        // offset defaults to 9999999 here rather than 20. With the default page 0, a single page
        // therefore covers the whole filtered list for export.
        PageModel<VacationPointStatModel> pageModel = statWebService.getVacationPointStatsByCompany(
            getSessionUserId(), getSessionCompanyId(), baseDate, deptName, userName, userStatus, startHireDate, endHireDate, page, offset, property, direction);

        String fileName = new DateTime().toString("yyyyMMdd") + "-" + messageSourceHelper.getMessage("vacation.manage.list") + ".csv";
        // Only the page content becomes CSV rows; the paging metadata of the PageModel is dropped.
        return buildCsvData(pageModel.getContent(), fileName, Charset.forName("UTF-8"), VacationPointStatModel.getDownloadCsvFieldNames());
    }
}
