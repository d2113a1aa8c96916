/*
 * Exposes maintenance endpoints under /system/vacation that read or run vacation expiry and
 * point-consistency checks, each delegating to VacationService and wrapping the result with
 * buildResponse. Most take a date string parsed with the yyMMdd pattern; the mismatch check
 * instead hands its date to VacationExporter and answers at once.
 */
package com.evladex.go.ehr.vacation.admin.controller.api;

import com.evladex.go.common.util.DateTimeUtil;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.vacation.admin.component.VacationExporter;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;
import com.evladex.go.ehr.vacation.domain.model.VacationPointModel;
import com.evladex.go.ehr.vacation.domain.model.VacationValidModel;
import com.evladex.go.ehr.vacation.domain.model.converter.VacationAppModelConverter;
import com.evladex.go.ehr.vacation.service.VacationService;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/vacation")
public class VacationHiddenAPIController extends ApiBaseController {

    @Autowired
    private VacationService vacationService;
    @Autowired
    private VacationExporter vacationValidationExporter;

    @Autowired
    private VacationAppModelConverter vacationAppModelConverter;


    @ResponseBody
    @RequestMapping(value = "/expired/list", method = RequestMethod.GET)
    public ResponseWrapper<List<VacationModel>> getExpiredVacationsByDate(
            @RequestParam(value="date", required = false) String date) {
        // Expired vacations for the parsed date are converted to VacationModel before wrapping; an
        // omitted date passes null to the parser.
        return buildResponse(vacationAppModelConverter.convertToVacationModel(
                vacationService.getExpiredVacationsByDate(DateTimeUtil.getDateFromStringDefaultNow(date, "yyMMdd"))));
    }

    @ResponseBody
    @RequestMapping(value = "/item/list", method = RequestMethod.GET)
    public ResponseWrapper<List<VacationPointModel>> getVacationPointModelByVacationId(
            @RequestParam(value="id", required = true) String id) {
        // A non-numeric id makes Long.parseLong throw NumberFormatException; the point models are
        // read off the loaded vacation.
        return buildResponse(vacationService.getVacation(Long.parseLong(id)).getVacationPointModels());
    }

    @ResponseBody
    @RequestMapping(value = "/search/{id}", method = RequestMethod.GET)
    public ResponseWrapper<VacationModel> getVacationByUserId(
            @PathVariable("id") String id) {
        // The path id is a user id, and the lookup is always for the current instant rather than a
        // requested date.
        return buildResponse(vacationAppModelConverter.convertToVacationModel(
                vacationService.findByDateAndUserId(DateTime.now().toDate(), Long.parseLong(id))));
    }

    @ResponseBody
    @RequestMapping(value = "/execute/list", method = RequestMethod.GET)
    public ResponseWrapper<Boolean> executeExpireVacation(@RequestParam(value="date", required = false) String date) {
        // Runs expiry for the parsed date and returns the service's Boolean unchanged.
        return buildResponse(vacationService.executeExpireVacation(DateTimeUtil.getDateFromStringDefaultNow(date, "yyMMdd")));
    }

    @ResponseBody
    @RequestMapping(value = "/invalid/history/list", method = RequestMethod.GET)
    public ResponseWrapper<String> getVacationsWhichNotMatchedPointAndList(
            @RequestParam(value="date", required = true) String date) {
        // The reply is always "ok": with the exporter's @Async the file is written later, and its
        // failures, including an already existing file, reach only the log.
        vacationValidationExporter.export(date);
        return buildResponse("ok");
    }

    @ResponseBody
    @RequestMapping(value = "/invalid/yearpoint/list", method = RequestMethod.GET)
    public ResponseWrapper<List<VacationValidModel>> getVacationsWhichInvalidWorkingYearPoint(
            @RequestParam(value="date", required = false) String date) {
        // Returns the vacations the service flags as having invalid working-year points for the
        // parsed date.
        return buildResponse(vacationService.getVacationsWhichInvalidWorkingYearPoint(DateTimeUtil.getDateFromStringDefaultNow(date, "yyMMdd")));
    }
}
