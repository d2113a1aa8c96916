/*
 * Exposes approval endpoints for official documents. Three GET lookups return forms, sender names
 * and seals for the session company, and PUT actions approve, return, cancel and re-request a
 * document version or add receivers to it. Each handler reads session identity, passes the path,
 * query or body values to the shared OfficialWebService and wraps the result with the
 * ApiController helpers. The lookups share one fixed first-page request, so none of them takes
 * paging parameters from the client.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.OfficialDocModel;
import com.evladex.go.appr.domain.model.OfficialFormModel;
import com.evladex.go.appr.domain.model.OfficialSenderModel;
import com.evladex.go.appr.domain.model.OfficialSignModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.service.OfficialWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprBaseOfficialController extends ApiController {
    /**
     * This is the page size, not an offset. With DEFAULT_PAGE 0, each lookup returns at most the
     * first 200 entries, so with 250 senders the last 50 in name order are not returned.
     */
    protected static final int DEFAULT_OFFSET = 200;
    protected static final int DEFAULT_PAGE = 0;
    /**
     * Built once when the class loads; all three lookups sort by name ascending.
     */
    private static final Sort DEFAULT_SORT = PageUtil.createSortInstance("name asc");
    @Autowired
    protected OfficialWebService officialWebService;

    @RequestMapping(value = "/approval/official/form", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<OfficialFormModel>> getOfficialForm() {
        // Forms are fetched for the session user's company, not for a company sent by the client.
        PageRequest pageReq = new PageRequest(DEFAULT_PAGE, DEFAULT_OFFSET, DEFAULT_SORT);
        List<OfficialFormModel> list = officialWebService.getOfficialFormList(getSessionCompanyId(), pageReq);
        return buildResponse(list);
    }

    // 공문서 발신명의 목록 조회
    @RequestMapping(value = "/approval/official/sender", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<OfficialSenderModel>> getOfficialSender() {
        PageRequest pageReq = new PageRequest(DEFAULT_PAGE, DEFAULT_OFFSET, DEFAULT_SORT);
        List<OfficialSenderModel> list = officialWebService.getOfficialSenderList(getSessionCompanyId(), pageReq);
        return buildResponse(list);
    }

    // 직인 목록 조회
    @RequestMapping(value = "/approval/official/sign", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<OfficialSignModel>> getOfficialSign() {
        PageRequest pageReq = new PageRequest(DEFAULT_PAGE, DEFAULT_OFFSET, DEFAULT_SORT);
        List<OfficialSignModel> list = officialWebService.getOfficialSignList(getSessionCompanyId(), pageReq);
        return buildResponse(list);
    }

    // 공문서 개별 순차결재
    @RequestMapping(value = "/approval/official/approve/{versionId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response approveOfficial(@PathVariable("versionId") Long versionId, @RequestParam(value = "comment", required = false) String comment) {
        // The acting approver is the session user. The comment is optional and is passed as null
        // when the query parameter is absent.
        officialWebService.approveOfficial(versionId, getSessionUserId(), comment);
        return buildOkResponse();
    }

    // 공문서 다중 순차결재 -> version id 목록을 다 받는다.
    @RequestMapping(value = "/approval/official/approve", method = RequestMethod.PUT)
    @ResponseBody
    public Response approvalOfficials(@RequestBody IdListRequest requestIds, @RequestParam(value = "comment", required = false) String comment) {
        // Same approval as the single endpoint, but for every version id in the body in one
        // service call, and the one comment is shared by all of them.
        officialWebService.approveOfficials(requestIds.getIds(), getSessionUserId(), comment);
        return buildOkResponse();
    }

    @RequestMapping(value = "/approval/official/return/{versionId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response returnOfficial(@PathVariable("versionId") Long versionId, @RequestParam(value = "comment", required = false) String comment) {
        // Follows the same rule as approval: the session user acts and the optional comment is
        // passed through.
        officialWebService.returnOfficial(versionId, getSessionUserId(), comment);
        return buildOkResponse();
    }

    // 공문서 취소 처리 로직
    @RequestMapping(value = "/approval/official/cancel/{versionId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response cancelOfficial(@PathVariable("versionId") Long versionId) {
        // Only the version id is passed; no session user or comment reaches the service from this
        // handler.
        officialWebService.cancelOfficial(versionId);
        return buildOkResponse();
    }

    // 공문서 재기안 처리 로직
    @RequestMapping(value = "/approval/official/rerequest/{versionId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response rerequestOfficial(@PathVariable("versionId") Long versionId) {
        officialWebService.rerequestOfficial(versionId);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/approval/official/addreceiver/{versionId}", method= RequestMethod.PUT)
    public ResponseWrapper<OfficialDocModel> addReceiver(@PathVariable("versionId") Long versionId, @RequestBody OfficialVersionModel model) {
        try {
            // Adds the receivers in the body model to the version as the session user and returns
            // the document model the service produces.
            return buildResponse(officialWebService.addOfficialReceiver(versionId, model, getSessionUserId()));
        } catch(DocumentStatusException e) {
            // A DocumentStatusException becomes a BadRequestException that keeps the service's
            // message and has the original exception as its cause.
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            // The authorization failure is rethrown with the generic UNAUTHORIZED message key in
            // place of the original message, and the original is kept as the cause.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }
}
