/*
 * Serves vacation usage history: a paged company history, the same page as an Excel download, and
 * one user's history for a base date. Each handler takes the caller from the session and delegates
 * to VacationHistoryWebService, passing the caller's ids together with the query.
 */
package com.evladex.go.ehr.vacation.controller.api;

import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.vacation.component.VacationExcelHelper;
import com.evladex.go.ehr.vacation.domain.model.VacationHistoryModel;
import com.evladex.go.ehr.vacation.domain.model.VacationUsageQueryModel;
import com.evladex.go.ehr.vacation.service.VacationHistoryWebService;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VacationHistoryController extends ApiBaseController {
    @Autowired
    private VacationHistoryWebService historyWebService;
    @Autowired
    private VacationExcelHelper excelHelper;
    @Autowired
    private MessageSourceHelper messageSourceHelper;

    @RequestMapping(value = "/ehr/vacation/histories", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<VacationHistoryModel> getDeptHistories(@ModelAttribute PageParamModel pageParamModel,
                                                                  @ModelAttribute VacationUsageQueryModel usageQueryModel) {
        // Paging and filtering come from request parameters bound into PageParamModel and
        // VacationUsageQueryModel.
        final PageModel<VacationHistoryModel> historyModels = historyWebService.getHistories(getSessionUserId(), getSessionCompanyId(), usageQueryModel, pageParamModel);
        return buildResponse(historyModels);
    }

    @RequestMapping(value = "/ehr/vacation/histories/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse xlsxDownload(@ModelAttribute PageParamModel pageParamModel,
                                      @ModelAttribute VacationUsageQueryModel usageQueryModel) {
        // The download runs the same paged query, so the workbook holds only the requested page,
        // not every matching row.
        PageModel<VacationHistoryModel> pageModel = historyWebService.getHistories(getSessionUserId(), getSessionCompanyId(), usageQueryModel, pageParamModel);
        // The helper supplies the prepared header workbook, and the page content is handed to
        // ExcelResponse alongside it.
        XSSFWorkbook workbook = excelHelper.getHistoryUploadExcelHeader();
        // The file name is the localized text for this key with .xlsx appended.
        String fileName = messageSourceHelper.getMessage("vacation.history.list") + ".xlsx";
        return new ExcelResponse(workbook, 0, 1, pageModel.getContent(), fileName, Charset.forName("UTF-8"));
    }

    @RequestMapping(value = "/ehr/vacation/my/histories", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<VacationHistoryModel>> getMyHistories(@RequestParam("baseDate") String baseDate) {
        // baseDate is required and passed on as text; the session user is both requester and
        // target.
        List<VacationHistoryModel> historyModels = historyWebService.getUserHistory(getSessionUserId(), getSessionUserId(), baseDate);
        return buildResponse(historyModels);
    }

    @RequestMapping(value = "/ehr/vacation/histories/{userId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<VacationHistoryModel>> getUserHistories(@RequestParam("baseDate") String baseDate, @PathVariable("userId") Long userId) {
        // The requester stays the session user while the path userId picks whose history is read.
        List<VacationHistoryModel> historyModels = historyWebService.getUserHistory(getSessionUserId(), userId, baseDate);
        return buildResponse(historyModels);
    }
}
