/*
 * Exposes the approval workflow actions on documents: approving one or many, rejecting one with a
 * text, and reading back the rejection record. Each handler passes the id from getSessionUserId()
 * plus the request data to DocsProcessWebService. The write handlers return buildOkResponse() only
 * after the service call returns, so an exception from the service replaces the OK response.
 */
package com.evladex.go.docs.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.docs.domain.DocsProcess;
import com.evladex.go.docs.domain.model.DocsProcessModel;
import com.evladex.go.docs.service.DocsProcessWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DocsProcessController extends ApiController {

    @Autowired
    private DocsProcessWebService processWebService;

    /**
     * 문서를 승인처리 하는 Web Controller
     */
    @ResponseBody
    @RequestMapping(value = "/docs/{docsId}/approved", method = RequestMethod.PUT)
    public Response approveDocs(
        @PathVariable("docsId") Long docsId
    ) {
        processWebService.approvedDocs(getSessionUserId(), docsId);
        return buildOkResponse();
    }

    /**
     * This overload shares the name approveDocs with the single-id handler. Spring tells them
     * apart by path: one takes an id in the URL, this one takes an IdListRequest body.
     */
    @ResponseBody
    @RequestMapping(value = "/docs/approved", method = RequestMethod.PUT)
    public Response approveDocs(
        @RequestBody IdListRequest requestIds
    ) {
        // There is no check here for an empty or duplicate id list; requestIds.getIds() is passed
        // on as given.
        processWebService.approvedDocs(getSessionUserId(), requestIds.getIds());
        return buildOkResponse();
    }

    /**
     * 문서를 반려처리 하는 Web Controller
     */
    @ResponseBody
    @RequestMapping(value = "/docs/{docsId}/rejected", method = RequestMethod.PUT)
    public Response rejectedDocs(
        @PathVariable("docsId") Long docsId,
        @RequestBody StringModel model
    ) {
        // The body's str value is forwarded as the third argument, alongside the document id from
        // the path.
        processWebService.rejectedDocs(getSessionUserId(), docsId, model.getStr());
        return buildOkResponse();
    }

    /**
     * 반려된 문서에 상세 사유를 조회하는 Web Controller
     */
    @ResponseBody
    @RequestMapping(value = "/docs/{docsId}/rejected", method = RequestMethod.GET)
    public ResponseWrapper<DocsProcessModel> getDocsProcess(
        @PathVariable("docsId") Long docsId
    ) {
        // The status is fixed to REJECTED, so this GET asks only for the rejection record, which
        // pairs it with the PUT on the same path.
        return buildResponse(processWebService.getDocsProcess(getSessionUserId(), docsId, DocsProcess.ProcessStatus.REJECTED));
    }
}
