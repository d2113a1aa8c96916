/*
 * Serves the admin notice API: creating, updating, bulk deleting and paged listing of notices, a
 * content preview, a paged list of a notice's readers, and a parallel set of front endpoints.
 * Every create and update body first passes through validateNotice, which turns validator errors
 * into a bad-request exception before the service is called. The admin create, update, delete and
 * list paths then write an audit entry for the session user. The front endpoints write no audit,
 * and front create passes no session company.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.BaseNoticeController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.NoticeModel;
import com.evladex.go.core.domain.model.NoticeReaderModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.NoticeWebService;
import com.evladex.go.core.validator.NoticeModelValidator;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NoticeController extends BaseNoticeController {
    /**
     * Runs inside validateNotice for every create and update body, on both the admin and the front
     * endpoints.
     */
    @Autowired
    private NoticeModelValidator noticeValidate;

    @Autowired
    private NoticeWebService noticeWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * 게시물 등록
     *
     * @param notice 게시물 정보
     * @return 게시물 등록
     */
    @RequestMapping(value = "/notice", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<NoticeModel> createNotice(@RequestBody NoticeModel notice) {

        NoticeModel returnModel = null;
        try {
            // A validation failure throws BadRequestException, which is not an IOException, so it
            // passes this catch unchanged and nothing is created.
            validateNotice(notice);
            // The notice is created under the current session's company, not a company taken from
            // the body.
            returnModel = noticeWebService.create(getSessionCompanyId(), notice);

        } catch (IOException e) {
            // An IOException during creation becomes a bad request, whereas both update endpoints
            // report the same exception as a server error.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Reached only when creation returned normally, so a failed create leaves no audit entry;
        // the audit records the title of the returned model.
        auditManager.auditAddNotice(getSessionUser(), returnModel.getTitle());

        return buildResponse(returnModel);
    }

    /**
     * 게시물 업데이트
     *
     * @param noticeId 게시물 아이디
     * @param notice   게시물
     * @return 게시물 수정
     */
    @RequestMapping(value = "/notice/{noticeId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<NoticeModel> updateNotice(@PathVariable("noticeId") Long noticeId, @RequestBody NoticeModel notice) {

        NoticeModel returnModel = null;
        try {
            validateNotice(notice);
            // Unlike create, no company id is passed; the notice is chosen by the path id alone.
            returnModel = noticeWebService.update(noticeId, notice);

        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }

        auditManager.auditUpdateNotice(getSessionUser(), returnModel.getTitle());

        return buildResponse(returnModel);
    }

    /**
     * 게시물 삭제
     *
     * @param idsModel 삭제할 게시글ID Model
     * @return 게시물 삭제
     */
    @RequestMapping(value = "/notice", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteNotices(@RequestBody IdsModel idsModel) {
        // The first id's title is read before the bulk delete, because the notice can't be fetched
        // afterwards. An empty ids list is a bad request, refused before anything is deleted.
        if (idsModel.getIds().isEmpty()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        String noticeTitle = noticeWebService.getNotice(idsModel.getIds().get(0)).getTitle();
        noticeWebService.bulkDeleteNotice(idsModel.getIds());

        // The count passed is the number of ids after the first: deleting ids [4, 7, 9] audits
        // notice 4's title with a count of 2.
        auditManager.auditDeleteNotice(getSessionUser(), noticeTitle, idsModel.getIds().size() - 1);

        return buildOkResponse();
    }

    /**
     * 게시물 전체 조회
     *
     * @param page      페이지 번호
     * @param offset    페이지 크기
     * @param property  정렬 기준 컬럼
     * @param direction 정렬 방향
     * @param state     현황 search parameter
     * @param column    조회 칼럼
     * @param keyword   조회 키워드
     * @return 게시물 리스트
     */
    @RequestMapping(value = "/notice/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NoticeModel>> getNoticeAll(@RequestParam(value = "page", defaultValue = "0") int page,
                                                           @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                           @RequestParam(value = "property", defaultValue = "startTime") String property,
                                                           @RequestParam(value = "direction", defaultValue = "desc") String direction,
                                                           @RequestParam(value = "state", required = false) String state,
                                                           @RequestParam(value = "searchtype", required = false) String column,
                                                           @RequestParam(value = "keyword", required = false) String keyword) {

        // With no query parameters this asks for page 0 of 20 notices, sorted by startTime
        // descending, with no state, column or keyword filter, limited to the session company.
        PageModel<NoticeModel> noticePage = noticeWebService.getNoticeByCompany(getSessionCompanyId(), page, offset, column, keyword, property, direction, state);
        // Every listing call is audited with its page and filters, so paging through results
        // writes one entry per page.
        auditManager.auditGetNotices(getSessionUser(), page, state, column, keyword);
        return buildResponse(noticePage);
    }

    /**
     * 본문 내용 미리보기
     *
     * @param noticeModel NoticeModel
     * @return 변경된 본문 내용
     */
    @RequestMapping(value = "/notice/contentpreview", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<String> convertContentPreview(@RequestBody NoticeModel noticeModel) {

        // Only the body's content field is used; it skips validateNotice, and nothing here stores
        // or audits it.
        String result = noticeWebService.previewContent(noticeModel.getContent());
        return buildResponse(result);
    }

    /**
     * 게시물 열람자 조회
     *
     * @param page      페이지 번호
     * @param offset    페이지 크기
     * @param property  정렬 기준 컬럼
     * @param direction 정렬 방향
     * @param noticeId  게시물 아이디
     * @return 게시물 열람자 리스트
     */
    @RequestMapping(value = "/notice/{noticeId}/reader", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NoticeModel>> getNoticeReader(@RequestParam(value = "page", defaultValue = "0") int page,
                                                              @RequestParam(value = "offset", defaultValue = "10") int offset,
                                                              @RequestParam(value = "property", defaultValue = "createdAt") String property,
                                                              @RequestParam(value = "direction", defaultValue = "desc") String direction,
                                                              @PathVariable("noticeId") Long noticeId) {

        // Readers are looked up by notice id alone; the defaults give page 0 of 10 readers sorted
        // by createdAt descending.
        PageModel<NoticeReaderModel> readers = noticeWebService.getNoticeReader(noticeId, page, offset, property, direction);

        return buildResponse(readers);
    }

    @RequestMapping(value = "/notice/front", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NoticeModel>> getFrontNotice() {
        return buildResponse(noticeWebService.getFrontNotice());
    }

    @RequestMapping(value = "/notice/front/{noticeId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<NoticeModel> getFrontNotice(@PathVariable("noticeId") Long noticeId) {
        // Uses the same getNotice call that deleteNotices uses to read the audit title.
        return buildResponse(noticeWebService.getNotice(noticeId));
    }

    @RequestMapping(value = "/notice/front/{noticeId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<NoticeModel> updateFrontNotice(@PathVariable("noticeId") Long noticeId, @RequestBody NoticeModel notice) {
        NoticeModel returnModel = null;
        try {
            // Same validation and IOException mapping as updateNotice, but no audit entry is
            // written.
            validateNotice(notice);
            returnModel = noticeWebService.update(noticeId, notice);
        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/notice/front", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<NoticeModel> createFrontNotice(@RequestBody NoticeModel notice) {
        NoticeModel returnModel = null;
        // Validation sits outside the try here, but the effect matches the other endpoints,
        // because the catch only takes IOException.
        validateNotice(notice);
        try {
            // No session company is passed, unlike createNotice.
            returnModel = noticeWebService.createFrontNotice(notice);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(returnModel);
    }

    /**
     * 게시물 Validate
     *
     * @param notice 게시물 정보
     */
    private void validateNotice(NoticeModel notice) {
        // BindException acts as the error container; the name noticeModel is the object name the
        // validator's errors are recorded against.
        BindException errors = new BindException(notice, "noticeModel");
        noticeValidate.validate(notice, errors);
        if (errors.hasErrors()) {
            // The collected errors travel with the exception, so whoever handles it can see which
            // fields failed.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }
}
