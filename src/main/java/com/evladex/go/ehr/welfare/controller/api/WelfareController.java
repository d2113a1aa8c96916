/*
 * Handles welfare point management. Its endpoints serve a blank Excel upload template, accept an
 * Excel upload, list a company's welfare records by year with paging and an xlsx export, read and
 * update a single record, return the caller's own record, and add points to chosen records or to
 * every record of a year. Each handler takes the session user or company, delegates to
 * WelfareWebService, and answers with buildResponse or buildOkResponse. The two Excel endpoints
 * start from a header workbook built by WelfareExcelHelper and hand it, with the rows and a
 * localized file name, to ExcelResponse.
 */
package com.evladex.go.ehr.welfare.controller.api;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.ehr.welfare.component.WelfareExcelHelper;
import com.evladex.go.ehr.welfare.domain.model.WelfareDetailModel;
import com.evladex.go.ehr.welfare.domain.model.WelfareIdsModel;
import com.evladex.go.ehr.welfare.domain.model.WelfareModel;
import com.evladex.go.ehr.welfare.service.WelfareWebService;
import com.google.api.client.util.Lists;

import java.nio.charset.Charset;
import java.util.List;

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
public class WelfareController extends ApiController {
    /**
     * Service that every data operation here goes through.
     */
    @Autowired
    WelfareWebService welfareWebService;
    /**
     * Builds the header workbooks for the upload template and the list export.
     */
    @Autowired
    WelfareExcelHelper excelHelper;
    /**
     * Supplies the localized text used in the downloaded file names.
     */
    @Autowired
    MessageSourceHelper messageSourceHelper;

    @RequestMapping(value = "/ehr/welfare/company/upload/sample", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse uploadSample() {
        // The workbook comes from the helper that builds the upload layout, which differs from the
        // one used for the list download.
        XSSFWorkbook workbook = excelHelper.getManageUploadExcelHeader();
        // Unlike the list export, this file name carries no year or date prefix.
        String fileName = messageSourceHelper.getMessage("welfare.manage.upload.sample") + ".xlsx";

        // An empty row list, so the template holds only the header layout.
        List<WelfareDetailModel> model = Lists.newArrayList();
        return new ExcelResponse(workbook, 0, 1, model, fileName, Charset.forName("UTF-8"));
    }

    @RequestMapping(value = "/ehr/welfare/excelUpload", method = RequestMethod.POST)
    @ResponseBody
    public Response getConfig(@RequestBody UploadAttachModel excelModel) {
        // The upload model comes from the request body. It is recorded against the session user
        // and company, and the response carries no content beyond the OK status.
        welfareWebService.uploadWelfareExcel(excelModel, getSessionUserId(), getSessionCompanyId());
        return buildOkResponse();
    }

    @RequestMapping(value = "/ehr/welfare/company/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<WelfareDetailModel>> getList(@RequestParam(value = "year") String year,
                                                          @RequestParam(value = "page", defaultValue = "0") int page,
                                                          @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                          @RequestParam(value = "property", required = false) String property,
                                                          @RequestParam(value = "direction", required = false) String direction,
                                                          @RequestParam(value = "searchField", required = false) String searchField,
                                                          @RequestParam(value = "keyword", required = false) String keyword,
                                                          @RequestParam(value = "startHireDate", required = false) String startHireDate,
                                                          @RequestParam(value = "endHireDate", required = false) String endHireDate) {

        // year is required, while the search field, keyword and hire-date range are optional. The
        // hire dates stay as strings here and are passed through unparsed.
        PageModel<WelfareDetailModel> pageModel = welfareWebService.getWelfares(getSessionUserId(), getSessionCompanyId(), year, searchField, keyword, startHireDate, endHireDate, page, offset, property, direction);
        return buildResponse(pageModel);
    }

    @RequestMapping(value = "/ehr/welfare/company/list/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    @ResponseBody
    public ExcelResponse xlsxDownload(@RequestParam(value = "year") String year,
                                          @RequestParam(value = "page", defaultValue = "0") int page,
                                          @RequestParam(value = "offset", defaultValue = "20") int offset,
                                          @RequestParam(value = "property", required = false) String property,
                                          @RequestParam(value = "direction", required = false) String direction,
                                          @RequestParam(value = "searchField", required = false) String searchField,
                                          @RequestParam(value = "keyword", required = false) String keyword,
                                          @RequestParam(value = "startHireDate", required = false) String startHireDate,
                                          @RequestParam(value = "endHireDate", required = false) String endHireDate) {

        // The export takes the same filters and paging defaults as the list (page 0, offset 20).
        // Without explicit values, the file therefore holds the first 20 matching rows.
        PageModel<WelfareDetailModel> pageModel = welfareWebService.getWelfares(getSessionUserId(), getSessionCompanyId(), year, searchField, keyword, startHireDate, endHireDate, page, offset, property, direction);

        // The workbook comes from the download layout, and the page content fills it below the
        // header.
        XSSFWorkbook workbook = excelHelper.getManageDownloadExcelHeader();
        // The file name starts with the requested year, then a hyphen and the localized list
        // title.
        String fileName = year + "-" + messageSourceHelper.getMessage("welfare.manage.list") + ".xlsx";
        return new ExcelResponse(workbook, 0, 1, pageModel.getContent(), fileName, Charset.forName("UTF-8"));
    }

    @RequestMapping(value = "/ehr/welfare/{welfareId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WelfareDetailModel> getWelfare(@PathVariable("welfareId") Long welfareId) {
        // The record is looked up by the path id together with the session company id.
        WelfareDetailModel model = welfareWebService.get(getSessionCompanyId(), welfareId);
        return buildResponse(model);
    }

    @RequestMapping(value = "/ehr/welfare/{welfareId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<WelfareDetailModel> updateWelfare(@PathVariable("welfareId") Long welfareId, @RequestBody WelfareModel updateModel) {
        // The update passes the session user and the path id; the company id is not among the
        // arguments.
        WelfareDetailModel model = welfareWebService.updateWelfare(getSessionUserId(), welfareId, updateModel);
        return buildResponse(model);
    }

    @RequestMapping(value = "/ehr/welfare", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WelfareDetailModel> getMyVacation(@RequestParam(value = "year", required = false) String year) {
        // year is optional, so the service receives null when the request omits it. The lookup is
        // always for the session user.
        WelfareDetailModel model = welfareWebService.getUserWelfare(getSessionUserId(), year);
        return buildResponse(model);
    }

    @RequestMapping(value = "/ehr/welfare/company/change/point", method = RequestMethod.PUT)
    @ResponseBody
    public Response updatePoint(@RequestBody WelfareIdsModel idsModel) {
        // The ids are read from the nested welfare object of the body, and the one additionPoint
        // value is applied to those records.
        welfareWebService.updatePoint(getSessionUserId(), idsModel.getWelfare().getIds(), idsModel.getAdditionPoint());
        return buildOkResponse();
    }

    @RequestMapping(value = "/ehr/welfare/company/change/point/all", method = RequestMethod.PUT)
    @ResponseBody
    public Response updatePointAll(@RequestBody WelfareModel model) {
        // The body's year and additionPoint apply to the session company's records for that year,
        // with no id list.
        welfareWebService.updatePointAll(getSessionUserId(), getSessionCompanyId(), model.getYear(), model.getAdditionPoint());
        return buildOkResponse();
    }
}
