/*
 * Serves the internal web endpoints for HR card management and hands each request to
 * HRCardManageWebService, wrapping results with buildResponse. The save, read and config endpoints
 * take the company from the session through ApiController helpers. The config endpoint builds one
 * map from fourteen HRCardTable sections. The upload endpoint turns an uploaded spreadsheet into a
 * page of basic-info models. The two download endpoints return Excel workbooks through
 * ExcelResponse: one with a company's data and one from getExcelHeader. Apart from the injected
 * services, the class keeps no state, and its endpoints can be called in any order.
 */
package com.evladex.go.ehr.hrcard.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.ehr.hrcard.component.HRCardExcelHelper;
import com.evladex.go.ehr.hrcard.domain.HRCardTable;
import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardManageModel;
import com.evladex.go.ehr.hrcard.service.HRCardManageWebService;
import com.google.api.client.util.Lists;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HRCardManageController extends ApiController {

    @Autowired
    private HRCardManageWebService hrCardManageWebService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private HRCardExcelHelper excelHelper;

    /**
     * POST and PUT both map to this path, so creating and overwriting settings share one handler.
     * The session company id is passed with the body rather than read from it.
     */
    @RequestMapping(value = "/ehr/hrcard/manage", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<HRCardManageModel> addHRCardManage(@RequestBody HRCardManageModel model) {
        return buildResponse(hrCardManageWebService.addHRCardManage(getSessionCompanyId(), model));
    }

    @RequestMapping(value = "/ehr/hrcard/manage", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<HRCardManageModel> getHRCardManage() {
        // The service takes the session user id first and the company id second.
        return buildResponse(hrCardManageWebService.getHRCardManage(getSessionUserId(), getSessionCompanyId()));
    }

    @RequestMapping(value = "/ehr/hrcard/config/manage", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Map<String, Object>> getHRCardConfigManage() {

        // Each key is the lower-case section name the client reads, mapped to getHrcardConfig for
        // the matching HRCardTable constant. Adding a section therefore means adding both a key
        // and a put here.
        Map<String, Object> resultMap = new HashMap<String, Object>();

        // The company entity is loaded once and reused for all fourteen section lookups rather
        // than fetched again for each one.
        Company company = companyService.getCompanyById(getSessionCompanyId());
        resultMap.put("basic", hrCardManageWebService.getHrcardConfig(company, HRCardTable.BASIC));
        resultMap.put("detail", hrCardManageWebService.getHrcardConfig(company, HRCardTable.DETAIL));
        resultMap.put("duty", hrCardManageWebService.getHrcardConfig(company, HRCardTable.DUTY));
        resultMap.put("appoint", hrCardManageWebService.getHrcardConfig(company, HRCardTable.APPOINT));
        resultMap.put("career", hrCardManageWebService.getHrcardConfig(company, HRCardTable.CAREER));
        resultMap.put("reward", hrCardManageWebService.getHrcardConfig(company, HRCardTable.REWARD));
        resultMap.put("edu", hrCardManageWebService.getHrcardConfig(company, HRCardTable.EDU));
        resultMap.put("license", hrCardManageWebService.getHrcardConfig(company, HRCardTable.LICENSE));
        resultMap.put("language", hrCardManageWebService.getHrcardConfig(company, HRCardTable.LANGUAGE));
        resultMap.put("academic", hrCardManageWebService.getHrcardConfig(company, HRCardTable.ACADEMIC));
        resultMap.put("family", hrCardManageWebService.getHrcardConfig(company, HRCardTable.FAMILY));
        resultMap.put("military", hrCardManageWebService.getHrcardConfig(company, HRCardTable.MILITARY));
        resultMap.put("evaluation", hrCardManageWebService.getHrcardConfig(company, HRCardTable.EVALUATION));
        resultMap.put("abroad", hrCardManageWebService.getHrcardConfig(company, HRCardTable.ABROAD));

        return buildResponse(resultMap);
    }

    @RequestMapping(value = "/ehr/hrcard/excelUpload", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<PageModel<HRCardBasicInfoModel>> uploadExcelData(@RequestBody UploadAttachModel excelModel) {
        // No session id is passed here, unlike the other write endpoint. The upload model alone
        // tells the service what to parse, and the parsed rows come back as a page of basic-info
        // models.
        PageModel<HRCardBasicInfoModel> result = hrCardManageWebService.uploadHRCardExcel(excelModel);
        return buildResponse(result);
    }

    @RequestMapping(value = "/ehr/hrcard/excelDownload/{companyId}", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownloadByCompany(@PathVariable Long companyId, HttpServletResponse response, @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
        // The caller's download token is written into a cookie on the same response that carries
        // the file, before the workbook is built.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        // The list stays empty because the workbook returned by the service already holds the
        // rows.
        List<HRCardBasicInfoModel> model = Lists.newArrayList();
        XSSFWorkbook wb = hrCardManageWebService.getExcelData(companyId);
        // The file name joins the localized card title, an underscore, today's date in yyyy-MM-dd
        // form and ".xlsx", for example "<title>_" followed by the year, month and day.
        String fileName = messageSourceHelper.getMessage("name.eh.card") + "_" + DateFormatUtils.format(new Date(), "yyyy-MM-dd") + ".xlsx";

        return new ExcelResponse(wb, 0, 0, model, fileName, Charset.forName("UTF-8"));
    }

    @RequestMapping(value = "/ehr/hrcard/excelDownload", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse excelDownload() {
        List<HRCardBasicInfoModel> model = Lists.newArrayList();
        // A template workbook comes from getExcelHeader. Unlike the per-company export, its file
        // name carries no date and no token cookie is set.
        XSSFWorkbook wb = hrCardManageWebService.getExcelHeader();
        return new ExcelResponse(wb, 0, 0, model, messageSourceHelper.getMessage("hrcard.excel.header") + ".xlsx", Charset.forName("UTF-8"));
    }
}
