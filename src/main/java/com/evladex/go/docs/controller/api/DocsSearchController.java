/*
 * Runs document search over a set of folder ids that it first works out for the session user. The
 * set starts from folderId, can be widened with the folder's readable children, and falls back to
 * every folder the user can access. An empty set returns an empty page at once. A simple search
 * sends only keyword to DocsSearcher, while any other stype sends a map of field criteria plus the
 * date range. Any exception along the way is rethrown as BadRequestException.
 */
package com.evladex.go.docs.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.util.IdentifiableUtil;
import com.evladex.go.docs.component.DocsSearcher;
import com.evladex.go.docs.domain.CompanyDocsFolder;
import com.evladex.go.docs.domain.model.SearchDocsModel;
import com.evladex.go.docs.service.CompanyDocsFolderService;
import com.google.common.collect.Lists;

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
public class DocsSearchController extends ApiController {

    @Autowired
    private CompanyDocsFolderService folderService;

    @Autowired
    private DocsSearcher searcher;

    @Autowired
    private UserService userService;

    /**
     * 문서 정보 리스트를 제공하는 Web Controller
     */
    @RequestMapping(value = "/search/docs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SearchDocsModel>> searchDocs(
        @RequestParam(value = "stype", defaultValue = "simple") String stype,
        @RequestParam(value = "folderId", required = false) Long folderId,
        @RequestParam(value = "includeType", defaultValue = "none") String includeType,
        @RequestParam(value = "creatorName", required = false) String creatorName,
        @RequestParam(value = "title", required = false) String title,
        @RequestParam(value = "content", required = false) String content,
        @RequestParam(value = "attachFileNames", required = false) String attachFileNames,
        @RequestParam(value = "attachFileContents", required = false) String attachFileContents,
        @RequestParam(value = "keyword", required = false) String keyword,
        @RequestParam(value = "fromDate", required = false) Date fromDate,
        @RequestParam(value = "toDate", required = false) Date toDate,
        @RequestParam(value = "docNum", required = false) String docNum,
        @RequestParam(value = "docsYear", required = false) Integer docsYear,
        @RequestParam(value = "page", defaultValue = "0") int page,
        @RequestParam(value = "offset", defaultValue = "15") int offset
    ) {
        PageModel<SearchDocsModel> docsPage = null;
        try {
            // Worked example: folderId=7 with includeType=none searches folder 7 only. No folderId
            // with includeType=none falls back to getAccessableAllFolders. folderId=7 with any
            // other includeType searches 7 plus the ids of its normal readable children for the
            // user.
            Long actorId = getSessionUserId();
            //calc Source Ids.
            List<Long> sourceFolder = Lists.newArrayList();
            if (folderId != null) {
                sourceFolder.add(folderId);
            }
            // This comparison is case-sensitive, unlike the one for stype, so None or NONE also
            // triggers the child lookup. Any failure in this lookup lands in the catch below.
            if (!includeType.equals("none")) {
                CompanyDocsFolder baseFolder = folderService.getFolder(folderId);
                User user = userService.get(getSessionUserId());
                sourceFolder.addAll(IdentifiableUtil.extractIds(baseFolder.getNormalReadableChildren(user)));
            }

            // The fallback runs only when no folder was named and no children were added, so an
            // explicit folder is never widened to all folders.
            if (CollectionUtils.isEmpty(sourceFolder)) {
                sourceFolder = folderService.getAccessableAllFolders(actorId);
            }

            // When the user can reach no folder, an empty PageModel is returned without calling
            // the searcher.
            if (CollectionUtils.isEmpty(sourceFolder)) {
                docsPage = new PageModel<>();
            } else if ("simple".equalsIgnoreCase(stype)) {
                // stype is matched ignoring case. page and offset form an unsorted PageRequest, so
                // ordering is left to the searcher. The detail-only parameters and the date range
                // are ignored in this mode.
                docsPage = this.searcher.simpleSearch(keyword, actorId, sourceFolder, new PageRequest(page, offset));
            } else {
                // Every criterion key is put even when its value is null, since HashMap allows
                // null values, so the searcher receives all seven keys on each call. keyword is
                // not used in this mode.
                Map<String, Object> criteria  = new HashMap<>();

                criteria.put("title", title);
                criteria.put("content", content);
                criteria.put("creatorName", creatorName);
                criteria.put("attachFileNames", attachFileNames);
                criteria.put("attachFileContents", attachFileContents);
                criteria.put("docNum", docNum);
                criteria.put("docsYear", docsYear);

                // Only this detailed path uses fromDate and toDate.
                docsPage = this.searcher.detailSearch(criteria, actorId, sourceFolder, fromDate, toDate,
                                                      new PageRequest(page, offset));
            }
        } catch (Exception e) {
            // Any failure in the try block, including runtime errors from the services and the
            // searcher, becomes a BadRequestException with the original exception as its cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // When control reaches here, docsPage has been assigned by one of the three branches.
        return buildResponse(docsPage);
    }

}
