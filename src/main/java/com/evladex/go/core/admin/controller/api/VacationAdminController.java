/*
 * Exposes company-level vacation administration over HTTP: reading and saving the admin config,
 * seeding vacation data, resetting company settings, and three date-triggered adjustment runs.
 * Most handlers take the company, and sometimes the user, from the session through the inherited
 * ApiController helpers, pass the work to VacationWebService or VacationResetWebService, and wrap
 * the outcome with buildResponse or buildOkResponse. The three adjustment handlers instead take
 * company and user from the query string, so their scope is set by the caller and is null when a
 * parameter is omitted.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.vacation.domain.model.AdminConfigModel;
import com.evladex.go.ehr.vacation.service.VacationResetWebService;
import com.evladex.go.ehr.vacation.service.VacationWebService;

import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VacationAdminController extends ApiController {

    @Autowired
    private VacationWebService vacationWebService;

    @Autowired
    private VacationResetWebService resetWebService;

    @RequestMapping(value = "/ehr/vacation/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminConfigModel> getConfig() {

        // The company comes from the session, so a client cannot read another company's config by
        // changing the request.
        AdminConfigModel model = vacationWebService.getAdminConfig(this.getSessionCompanyId());
        return this.buildResponse(model);
    }

    /**
     * Both POST and PUT reach this handler; the body is saved against the session company and the
     * reply carries only an ok status.
     */
    @RequestMapping(value = "/ehr/vacation/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public Response updateConfig(@RequestBody AdminConfigModel model) {

        vacationWebService.updateAdminConfig(this.getSessionCompanyId(), model);
        return this.buildOkResponse();
    }

    @RequestMapping(value = "/ehr/vacation/create", method = RequestMethod.GET)
    @ResponseBody
    public Response createVacation() {

        // The service decides whether anything is created; the handler answers ok whenever no
        // exception is thrown.
        vacationWebService.createVacationIfEmptyBy(this.getSessionUserId(), this.getSessionCompanyId());
        return this.buildOkResponse();
    }

    /**
     * Mapped to PUT only and routed to the separate reset service, not VacationWebService.
     */
    @RequestMapping(value = "/ehr/vacation/reset", method = RequestMethod.PUT)
    @ResponseBody
    public Response resetCompanySetting() {
        resetWebService.resetCompanySetting(getSessionCompanyId());
        return this.buildOkResponse();
    }

    /**
     * triggeredDate is required and must parse as yyyy-MM-dd, otherwise Spring rejects the request
     * before the service runs; companyId and userId are boxed Longs, so omitted values arrive as
     * null.
     */
    @RequestMapping(value = "/ehr/vacation/adjustment/expiration", method = RequestMethod.GET)
    @ResponseBody
    public Response adjustExpirationPoint(@RequestParam("triggeredDate")
                                          @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd") LocalDate triggeredDate,
                                          @RequestParam(value = "companyId", required = false) Long companyId,
                                          @RequestParam(value = "userId", required = false) Long userId) {

        vacationWebService.adjustExpirationPoint(triggeredDate, companyId, userId);
        return this.buildOkResponse();
    }

    /**
     * Same parameter contract as the expiration adjustment; only the service method differs.
     */
    @RequestMapping(value = "/ehr/vacation/adjustment/month-auto-creation", method = RequestMethod.GET)
    @ResponseBody
    public Response adjustMonthAutoCreation(@RequestParam("triggeredDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd") LocalDate triggeredDate,
                                            @RequestParam(value = "companyId", required = false) Long companyId,
                                            @RequestParam(value = "userId", required = false) Long userId) {

        vacationWebService.adjustMonthVacationAutoCreation(triggeredDate, companyId, userId);
        return this.buildOkResponse();
    }

    /**
     * Same parameter contract again, delegating to the transfer adjustment.
     */
    @RequestMapping(value = "/ehr/vacation/adjustment/transfer", method = RequestMethod.GET)
    @ResponseBody
    public Response adjustTransfer(@RequestParam("triggeredDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd") LocalDate triggeredDate,
                                   @RequestParam(value = "companyId", required = false) Long companyId,
                                   @RequestParam(value = "userId", required = false) Long userId) {
        vacationWebService.adjustTransfer(triggeredDate, companyId, userId);
        return this.buildOkResponse();
    }
}
