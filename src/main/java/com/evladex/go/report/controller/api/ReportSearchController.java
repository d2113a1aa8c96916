/*
 * Searches reports. It first asks ReportFolderService which of the requested folders the session
 * user may search, returned in private and non-private lists. It then runs either a keyword search
 * or a per-field detailed search through ReportSearcher over those folders. When both lists are
 * empty, it returns an empty page without searching, and any exception along the way is reported
 * as a bad request.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.report.component.ReportSearcher;
import com.evladex.go.report.domain.model.SearchReportModel;
import com.evladex.go.report.service.ReportFolderService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportSearchController extends ApiController {
    /**
     * Keys into the map returned by getSearchReportFoldersIds.
     */
    private static final String PRIVATE = "private";
    private static final String NONPRIVATE = "nonprivate";

    @Autowired
    ReportFolderService reportFolderService;

    @Autowired
    ReportSearcher reportSearcher;

    @RequestMapping(value = "/search/report", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SearchReportModel>> searchReport(
            @RequestParam(value = "stype", defaultValue = "simple") String stype,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "content", required = false) String content,
            @RequestParam(value = "comments", required = false) String comments,
            @RequestParam(value = "attachFileNames", required = false) String attachFileNames,
            @RequestParam(value = "attachFileContents", required = false) String attachFileContents,
            @RequestParam(value = "reporterName", required = false) String reporterName,
            @RequestParam(value = "fromDate", required = false) Date fromDate,
            @RequestParam(value = "toDate", required = false) Date toDate,
            @RequestParam(value = "folderIds", required = false) List<Long> folderIds,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "15") int offset,
            @RequestParam(value = "properties", defaultValue = "id") String properties) {

        PageModel<SearchReportModel> reportPage = null;

        try {
            Long reporterId = getSessionUserId();
            // folderIds is optional and is passed on as received, possibly null.
            HashMap<String, List<Long>> accessibleFolderIds = reportFolderService.getSearchReportFoldersIds(folderIds, reporterId);
            List<Long> privateFolders = accessibleFolderIds.get(PRIVATE);
            List<Long> nonprivateFolders = accessibleFolderIds.get(NONPRIVATE);

            // CollectionUtils.isEmpty treats null and empty alike, so a missing map key also
            // counts as no folders.
            if(CollectionUtils.isEmpty(privateFolders) && CollectionUtils.isEmpty(nonprivateFolders)) {
                reportPage = new PageModel<SearchReportModel>();
            } else {
                // Any stype other than "simple" (compared ignoring case) selects the detailed
                // search.
                if("simple".equalsIgnoreCase(stype)) {
                    // offset is the page size of the PageRequest; properties is passed separately
                    // for sorting. Example: page=2, offset=15 asks for the third page of 15.
                    reportPage = reportSearcher.simpleSearch(keyword, reporterId, privateFolders, nonprivateFolders, new PageRequest(page, offset), properties);
                } else {
                    // Fields the request omits are put as null values. The "contents" key is
                    // filled from the "content" parameter.
                    Map<String, Object> conditions = new HashMap<String, Object>();
                    conditions.put("title", title);
                    conditions.put("contents", content);
                    conditions.put("comments", comments);
                    conditions.put("attachFileNames", attachFileNames);
                    conditions.put("attachFileContents", attachFileContents);
                    conditions.put("reporterName", reporterName);

                    // Only the detailed search receives fromDate and toDate; the keyword search
                    // ignores them and the per-field parameters.
                    reportPage = reportSearcher.detailSearch(conditions, reporterId, privateFolders, nonprivateFolders, fromDate, toDate, new PageRequest(page, offset), properties);
                }
            }

        } catch (Exception e) {
            // Every failure, including those from the folder lookup, is rewrapped with the
            // BAD_REQUEST key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(reportPage);
    }
}
