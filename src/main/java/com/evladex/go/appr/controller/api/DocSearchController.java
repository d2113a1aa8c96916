package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.SearchDocModel;
import com.evladex.go.appr.service.DocSearchWebService;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.component.search.query.Condition;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 문서 검색 Controller 클래스.
 *
 */
@Controller
public class DocSearchController extends ApiController {
    @Autowired
    DocSearchWebService docSearchWebService;
    
    /**
     * 문서를 검색한다. 단순 검색과 상세검색으로 구분되어 요청된다.
     * 
     * @param stype 검색 타입 : simple(단순검색), 그 외(상세검색)
     * @param keyword 단순검색 키워드
     * @param title 문서 제목
     * @param docBody 문서 본문
     * @param attachFileNames 문서 첨부물 이름
     * @param attachFileContents 문서 첨부물 내용
     * @param formName 문서 서식 이름
     * @param drafterName 기안자 이름
     * @param drafterDeptName 기안부서 이름
     * @param activityUserNames 결재자 이름
     * @param docNum 문서번호
     * @param fromDate 기간검색 시작 일자
     * @param toDate 기간검색 종료 일자
     * @param dateType 기간검색 기간 타입
     * @param type 검색대상
     * @param page 페이징 인자 - page
     * @param searchOption 검색 시 연산자.
     * @param offset 페이징 인자 - offset
     * @return PageModel 문서리스트.
     * <br>
     * ex)<br/>
     * {
     * <ul>"numberOfElements":1,
     * "last":true,
     * "totalElements":1,
     * "totalPages":1,
     * "first":true,
     * "size":1,
     * "number":0,
     * "elements":[
     * <ul>{"id":49,
     * "companyId":1,
     * "title":"title",
     * "docBody":"docBody",
     * "attachFileNames":"aaaa.jpg,bbb.ppt",
     * "attachFileContents":"content",
     * "securityLevel":"high",
     * "retentionPeriod":0,
     * "docNum":"aaaa",
     * "status":"COMP",
     * "urgent":true,
     * "formId":1,
     * "scope":"public",
     * "secretKeep":true,
     * "drafterId":1,
     * "drafterRankName":"팀장",
     * "drafterJobTitle":"-",
     * "drafterDeptId":2,
     * "drafterDeptName":"본사/경영지원팀/전산",
     * "drafterDeptShortName":"전산",
     * "drafterStatus":"AVAIL",
     * "draftedAt":1404905475000,
     * "activityUserIds":[17],
     * "activityUserNames":["활동 사용자1"],
     * "deleted":false,"last":true,"first":true}</ul>
     * ]</ul>
     * }<br/>
     */
    @RequestMapping(value = {"/search/approval", "/search/docfolder"}, method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SearchDocModel>> searchDoc(@RequestParam(value = "stype", defaultValue = "simple") String stype,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "docBody", required = false) String docBody,
            @RequestParam(value = "attachFileNames", required = false) String attachFileNames,
            @RequestParam(value = "attachFileContents", required = false) String attachFileContents,
            @RequestParam(value = "formName", required = false) String formName,
            @RequestParam(value = "drafterName", required = false) String drafterName,
            @RequestParam(value = "drafterDeptName", required = false) String drafterDeptName,
            @RequestParam(value = "activityUserNames", required = false) String activityUserNames,
            @RequestParam(value = "docNum", required = false) String docNum,
            @RequestParam(value = "fromDate", required = false) Date fromDate,
            @RequestParam(value = "toDate", required = false) Date toDate,
            @RequestParam(value = "type", defaultValue = "approval") String type,
            @RequestParam(value = "dateType", defaultValue = "draftedAt") String dateType,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "searchOption", defaultValue = "OR") String searchOption,
            @RequestParam(value = "offset", defaultValue = "20") int offset) {

        PageModel<SearchDocModel> docPage = null;
        Long actorId = this.getSessionUserId();
        Long companyId = this.getSessionCompanyId();
        // TODO 정렬값이 페이지 이동시 유지 되도록

        Sort sortInstance = PageUtil.createSortInstance(new String[]{"draftedAt desc"});
        Pageable pageable = new PageRequest(page, offset, sortInstance);

        // 단순검색
        if ("simple".equalsIgnoreCase(stype)) {
            docPage = docSearchWebService.simpleSearch(actorId, companyId, keyword, type, pageable);
        }
        // 상세검색
        else {
            Map<String, Object> conditions = new HashMap<>();
            conditions.put("title", title);
            conditions.put("docBody", docBody);
            conditions.put("attachFileNames", attachFileNames);
            conditions.put("attachFileContents", attachFileContents);
            conditions.put("docNum", docNum);
            conditions.put("formName", formName);
            conditions.put("drafterName", drafterName);
            conditions.put("drafterDeptName", drafterDeptName);
            conditions.put("activityUserNames", activityUserNames);

            docPage = docSearchWebService.detailSearch(actorId,
                    companyId,
                    conditions,
                    type,
                    dateType,
                    fromDate,
                    toDate,
                    EnumerationUtil.get(Condition.Type.class, searchOption),
                    pageable);
        }

        return buildResponse(docPage);

    }

}
