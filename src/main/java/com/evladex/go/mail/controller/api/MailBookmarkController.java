package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.domain.model.MailBookmarkModel;
import com.evladex.go.mail.service.MailBookmarkWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailBookmarkController extends BaseMailController {

    @Autowired
    private MailBookmarkWebService service;

    /**
     * 메일 함의 즐겨찾기 목록을 가져온다.
     * @return 즐겨찾기 모델 목록
     */
    @RequestMapping(value = "/mail/bookmark/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailBookmarkModel>> bookmarkList() {
        return buildResponse(service.getBookmarkList(getSessionUserId()));
    }

    /**
     * 즐겨찾기를 저장한다.
     * @param bookmarkType 즐겨찾기 구분 (폴더 or 기본)
     * @param bookmarkName 즐겨찾기명
     * @param bookmarkValue 즐겨찾기 값 (기본메일함은 기본 메일함명, 커스텀 메일함은 폴더이름)
     * @return 결과
     */
    @RequestMapping(value = "/mail/bookmark/save", method = RequestMethod.POST)
    @ResponseBody
    public Response saveBookmark(
            @RequestParam(value = "bookmarkType", required = true) String bookmarkType,
            @RequestParam(value = "bookmarkName", required = true) String bookmarkName,
            @RequestParam(value = "bookmarkValue", required = true) String bookmarkValue
    ) {
        service.saveBookmark(getSessionUserId(), bookmarkType, bookmarkName, bookmarkValue);
        return buildOkResponse();
    }

    /**
     * 즐겨찾기 목록을 정렬한다.
     * @param bookmarkSeqArray 정렬 연번 값(row_num)배열
     * @return 결과
     */
    @RequestMapping(value = "/mail/bookmark/update", method = RequestMethod.POST)
    @ResponseBody
    public Response updateBookmark(@RequestParam(value = "bookmarkSeqArray", required = true) Long[] bookmarkSeqArray) {
        service.updateBookmark(getSessionUserId(), bookmarkSeqArray);
        return buildOkResponse();
    }

    /**
     * 즐겨찾기를 제거한다.
     * @param bookmarkType 즐겨찾기 구분
     * @param bookmarkValue 즐겨찾기 값
     * @return 결과
     */
    @RequestMapping(value = "/mail/bookmark/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteBookmark(
            @RequestParam(value = "bookmarkType", required = true) String bookmarkType,
            @RequestParam(value = "bookmarkValue", required = true) String bookmarkValue
    ) {
        service.deleteBookmark(getSessionUserId(), bookmarkType, bookmarkValue);
        return buildOkResponse();
    }

    /**
     * 즐겨찾기를 수정한다.(변경된 폴더명)
     * @param bookmarkType 즐겨찾기 구분
     * @param bookmarkName (수정된)즐겨찾기명
     * @param bookmarkValue (수정된)즐겨찾기값
     * @param preBookmarkValue 선택한 값
     * @return 결과
     */
    @RequestMapping(value = "/mail/bookmark/change", method = RequestMethod.POST)
    @ResponseBody
    public Response changeBookmark(
            @RequestParam(value = "bookmarkType", required = true) String bookmarkType,
            @RequestParam(value = "bookmarkName", required = true) String bookmarkName,
            @RequestParam(value = "bookmarkValue", required = true) String bookmarkValue,
            @RequestParam(value = "preBookmarkValue", required = true) String preBookmarkValue
    ) {
        service.changeBookmark(getSessionUserId(), bookmarkType, bookmarkName, bookmarkValue, preBookmarkValue);
        return buildOkResponse();
    }

}
