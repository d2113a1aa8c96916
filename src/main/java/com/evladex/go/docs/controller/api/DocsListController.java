/*
 * Serves the document list endpoints: per-folder lists, a company-wide recently updated list, the
 * user's recently read list, documents waiting for registration or approval with their counts, and
 * an Excel export of one folder. Each handler turns query parameters into arguments for
 * DocsWebService, always adds the id from getSessionUserId(), and hands the result to
 * buildResponse from ApiController. Most list handlers fold page, offset, property and direction
 * into a Spring PageRequest, while the recently read handler passes them as separate values. The
 * controller keeps no state of its own beyond its injected services.
 */
package com.evladex.go.docs.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.docs.component.DocsExcelHelper;
import com.evladex.go.docs.domain.model.DocsCountModel;
import com.evladex.go.docs.domain.model.DocsExcelModel;
import com.evladex.go.docs.domain.model.DocsListModel;
import com.evladex.go.docs.service.CompanyDocsFolderService;
import com.evladex.go.docs.service.DocsWebService;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DocsListController extends ApiController {

    /**
     * These request parameter names are shared by the list handlers so that every endpoint uses
     * the same query keys. offset is the page size, not a row offset, because it becomes the size
     * argument of PageRequest.
     */
    public static final String REQ_PARAM_PAGE = "page";
    public static final String REQ_PARAM_OFFSET = "offset";
    public static final String REQ_PARAM_SEARCHTYPE = "searchtype";
    public static final String REQ_PARAM_KEYWORD = "keyword";
    public static final String REQ_PARAM_PROPERTY = "property";
    public static final String REQ_PARAM_DIRECTION = "direction";
    /**
     * duration, fromDate and toDate are forwarded untouched to DocsWebService, which decides how
     * they combine. The recently read endpoint does not accept them.
     */
    public static final String REQ_PARAM_DURATION = "duration";
    public static final String REQ_PARAM_FROMDATE = "fromDate";
    public static final String REQ_PARAM_TODATE = "toDate";

    /**
     * Every list, count and export result in this controller comes from this service.
     */
    @Autowired
    private DocsWebService docsWebservice;

    @Autowired
    private CompanyDocsFolderService folderService;

    /**
     * Supplies the XSSFWorkbook that the export handler passes to ExcelResponse.
     */
    @Autowired
    private DocsExcelHelper excelHelper;

    /**
     * 문서 정보 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/folder/{folderId}/docses", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocsListModel>> getFolderDocsList(@PathVariable("folderId") Long folderId,
                                           @RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                           @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                           @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                           @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                           @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "completeDate") String property,
                                           @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                           @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                           @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                           @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate
    ) {
        // Page is zero-based and offset is the page size, so page=2 with offset=20 asks for rows
        // 40 to 59, sorted by property. Sort.Direction.fromString accepts asc or desc in any case
        // and throws IllegalArgumentException for anything else, so a bad direction fails before
        // the service is called. The property string goes straight into the Sort, so it must name
        // a field the service's query can sort on.
        return buildResponse(docsWebservice.getDocses(getSessionUserId(),
                                                      folderId,
                                                      searchType,
                                                      keyword,
                                                      duration,
                                                      fromDate,
                                                      toDate,
                                                      new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
    }

    /**
     * 지정한 Domain문서 정보 리스트를 Excel로 다운로드한다.
     * 정렬, 기간 설정은 적용되지 않고, 검색된 모든 결과가 대상이 된다.
     */
    @RequestMapping(value = "/docs/folder/{folderId}/docses/download", method = RequestMethod.GET,
                    produces = { "application/vnd.ms-excel", "application/json" })
    @ResponseBody
    public ExcelResponse downloadFolderDocsList(@PathVariable("folderId") Long folderId) {
        // The service call comes first because both the folder name used in the file name and the
        // row list come from its result.
        DocsExcelModel excelModel = docsWebservice.downloadFolderDocsList(folderId, getSessionUserId());
        // The name is stamped to the minute at the time of the request (see getExcelFileName). The
        // workbook, the row list and that name go to ExcelResponse with a UTF-8 charset.
        String fileName = getExcelFileName(excelModel.getFolderName());

        // Step 1. Excel 파일(POI) 생성.
        XSSFWorkbook workbook = this.excelHelper.getDocsFolderExcelHeader();

        //step 2. ExcelResponse에 POI 및 파일명과 사용할 Column을 전달
        return new ExcelResponse(workbook, 0, 1, excelModel.getDocs(),
                                 fileName, Charset.forName("UTF-8"));
    }

    /**
     * 전사 게시판 전체에서 최근 갱신된 문서 정보의 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/folder/latestupdate", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocsListModel>> getLatestUpdateDocList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                         @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                                         @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                         @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                                         @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "completeDate") String property,
                                                         @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                         @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                                         @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                                         @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate
    ) {
        // Uses the same paging and sorting as the folder list, but passes no folder id, so the
        // service sets the scope from the session user alone.
        return buildResponse(docsWebservice.getLatestUpdateDocses(
            getSessionUserId(),
            searchType,
            keyword,
            duration,
            fromDate,
            toDate,
            new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
    }

    /**
     * 개인의 최근 열람 문서 정보의 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/folder/latestread", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocsListModel>> getLatestReadDocList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                                 @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "50") int offset,
                                                                 @RequestParam(value = REQ_PARAM_PROPERTY,  required = false, defaultValue = "updatedAt") String property,
                                                                 @RequestParam(value = REQ_PARAM_DIRECTION,  required = false, defaultValue = "desc") String direction,
                                                                 @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                                 @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword
    ) {
        // Unlike the other lists, page, offset, direction and property reach the service as raw
        // values, and no PageRequest or Sort is built here, so an invalid direction is not
        // rejected at this point. The defaults also differ: 50 rows per page, sorted by updatedAt
        // descending. There is no duration or date range filter.
        return buildResponse(docsWebservice.getLatestReadDocses(getSessionUserId(),
            searchType,
            keyword,
            page,
            offset,
            direction,
            property));
    }

    /**
     * 개인의 반려문서(등록요청 대기중 문서) 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/folder/registwaiting", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocsListModel>> getRegistWaitingDocList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                          @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                                          @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                          @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                                          @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "requestDate") String property,
                                                          @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                          @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                                          @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                                          @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate
    ) {
        // The default sort is requestDate descending rather than completeDate. Otherwise this
        // handler has the same shape as the folder list handler, without a folder id.
        return buildResponse(docsWebservice.getRegistWaitingDocses(
            getSessionUserId(),
            searchType,
            keyword,
            duration,
            fromDate,
            toDate,
            new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
    }

    /**
     * 개인의 반려문서(등록요청 대기중 문서) 개수를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/registwaiting/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocsCountModel> getRegistWaitingCount() {
        // Takes no request parameters, so the count depends only on the session user.
        return buildResponse(docsWebservice.getRegistWaitingCount(getSessionUserId()));
    }

    /**
     * 개인의 승인대기 문서 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/folder/approvewaiting", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocsListModel>> getApproveWaitingDocList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                                 @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                                                 @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                                 @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                                                 @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "requestDate") String property,
                                                                 @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                                 @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                                                 @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                                                 @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate
    ) {
        // Mirrors the registration-waiting handler, also defaulting to requestDate descending, but
        // calls getApproveWaitingDocses with the same filter and paging arguments.
        return buildResponse(docsWebservice.getApproveWaitingDocses(
            getSessionUserId(),
            searchType,
            keyword,
            duration,
            fromDate,
            toDate,
            new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
    }

    /**
     * 개인의 승인대기 문서 개수를 제공하는 Web Controller
     */
    @RequestMapping(value = "/docs/approvewaiting/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocsCountModel> getApproveWaitingCount() {
        // The counterpart of the registration-waiting count, keyed only on the session user.
        return buildResponse(docsWebservice.getApproveWaitingCount(getSessionUserId()));
    }

    /**
     * Builds folderName_yyyy-MM-dd_HH-mm.xlsx from the current time in the JVM default time zone.
     * Two exports of the same folder within one minute get the same name. A null folder name
     * becomes the text null through string concatenation.
     */
    private String getExcelFileName(String folderName) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe, and
        // a shared instance could garble names under concurrent requests.
        String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
        return folderName + "_" + fileDate + ".xlsx";
    }
}
