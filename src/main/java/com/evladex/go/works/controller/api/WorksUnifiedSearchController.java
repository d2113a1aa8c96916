package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.service.WorksUnifiedSearchWebService;
import com.evladex.go.works.service.WorksUnifiedSearchWebService.WorksUnifiedSearchModel;
import com.evladex.go.works.service.WorksUnifiedSearchWebService.WorksUnifiedSearchRequest;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Unified search across Works content, with optional author, date and applet filters.
 */
@Controller
public class WorksUnifiedSearchController extends ApiController {

    @Autowired
    private WorksUnifiedSearchWebService unifiedSearchService;

    /**
     * @param keyword                to match
     * @param content                boolean to determine if the applet text content is included in search.
     * @param activityContents       boolean to determine if activities with text content are included.
     * @param comments               boolean to determine if comments with text content are included.
     * @param attachFileNames        boolean to determine if the attachment names are included.
     * @param attachFileContents     boolean to determine if the attachment contents are included.
     * @param authorName             optional | filter by a name.
     * @param fromDate               optional | filter from date
     * @param toDate                 optional | filter to date
     * @param page                   optional | default=0
     * @param size                   optional | default=5
     * @param appletId               optional | filter by applet ID.
     * @param appletName             optional | filter by an applet name.
     * @return the search result.
     */
    @RequestMapping(value = "/search/works", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WorksUnifiedSearchModel> search(
            @RequestParam(value = "keyword", required = true) String keyword,
            @RequestParam(value = "content", defaultValue = "true") boolean content,
            @RequestParam(value = "activityContents", required = false) boolean activityContents,
            @RequestParam(value = "comments", required = false) boolean comments,
            @RequestParam(value = "attachFileNames", required = false) boolean attachFileNames,
            @RequestParam(value = "attachFileContents", required = false) boolean attachFileContents,
            @RequestParam(value = "authorName", required = false) String authorName,
            @RequestParam(value = "fromDate", required = false) Date fromDate,
            @RequestParam(value = "toDate", required = false) Date toDate,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "5") int size,
            @RequestParam(value = "appletId", required = false) Long appletId,
            @RequestParam(value = "appletName", required = false) String appletName) {
        // required = true only rejects a missing keyword. An empty value still binds, so it is
        // checked here and rejected with a BadRequestException.
        if (StringUtil.isEmpty(keyword)) {
            throw new BadRequestException("keyword is not present.");
        }

        // Flags that are absent, such as activityContents, arrive as false, because Spring maps a
        // missing primitive boolean to false. Only content defaults to true.
        final WorksUnifiedSearchRequest searchRequest = new WorksUnifiedSearchRequest(keyword, content, activityContents, comments, attachFileNames, attachFileContents, authorName, fromDate, toDate, appletId, appletName);
        // The page size comes from "offset", with a default of 5. With page=2 and offset=5, the
        // result starts at row 10 (2 × 5) and holds at most 5 rows. PageRequest throws an
        // IllegalArgumentException for a negative page or a size below 1.
        PageRequest pageRequest = new PageRequest(page, size);
        final WorksUnifiedSearchModel result = unifiedSearchService.search(searchRequest, pageRequest);
        return buildResponse(result);
    }

}
