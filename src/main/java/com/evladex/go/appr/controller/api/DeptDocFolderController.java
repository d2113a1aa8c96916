package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.model.DeptDocFolderMenuModel;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.service.DeptDocFolderWebService;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
public class DeptDocFolderController extends ApiController {

    public static final String REQ_PARAM_PAGE = "page";
    public static final String REQ_PARAM_OFFSET = "offset";
    public static final String REQ_PARAM_KEYWORD = "keyword";
    public static final String REQ_PARAM_PROPERTY = "property";
    public static final String REQ_PARAM_DIRECTION = "direction";
    public static final String REQ_PARAM_SEARCHTYPE = "searchtype";
    public static final String REQ_PARAM_DURATION = "duration";
    public static final String REQ_PARAM_FROMDATE = "fromDate";
    public static final String REQ_PARAM_TODATE = "toDate";
    public static final String REQ_PARAM_DOWNLOADTOKENID = "downloadTokenId";

    @Autowired
    private DeptDocFolderWebService deptDocFolderWebService;

    @Autowired
    private DocListCsvWebService csvService;

    /**
     * 부서문서함 설정 메뉴 조회.
     *
     * @return 부서문서함설정 메뉴. <br>
     * [인자설명]
     * <ul>
     * <li>
     * <ul>
     *             Object</ul>
     *         <ul>
     *             title : 메뉴명</ul>
     *         <ul>
     *             type : 메뉴 type(draft_official, draft_dept, reception_dept, control_dept, doc_approval,
     *             doc_sign)</ul>
     *         <ul>
     *             usage : 사용 여부</ul>
     *         <ul>
     *             deptId : 부서 id - dept type인 경우만 있음</ul>
     *         <ul>
     *             deptName : 부서명 - dept type인 경우만 있음</ul>
     *         <ul>
     *             shortName: 부서 약칭 - dept type인 경우만 있음</ul>
     *         <ul>
     *             companyName : 회사 명 - 출력 경로 때문에 필요함</ul>
     *         <ul>
     *             cnt : 문서 개수 - 통계로 표현</ul>
     *         <ul>
     *             sponsor : 부서에 대한 담당자.(부서참조문서함 부서주관 여부에 사용)</ul>
     *         <ul>
     *             sharables : 공유 가능 항목 리스트(draft, reception, reference).에페에서는 reference만으로 함수가 호출</ul>
     *         <ul>
     *             allowSharables : 현재 사용자가 설정해야할 공유 가능 항목 리스트(draft, reception, reference)</ul>
     *         <ul>
     *
     *             sharedStatus : 공유 설정 상태(login - 기안부서 공개, reception - 접수부서 공개, reference - 참조부서 공개,
     *             null - 공유하지 않음)
     *         </ul>
     *         </li>
     *         </ul>
     *         <ul>
     *         ex)
     *             <p/>
     *         <ul>
     *         [ {"title":"접수부서문서함","type":"reception_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":0,
     *         "sharables":["draft","reception","reference"],
     *         "sharedStatus":"reception","allowSharables":["draft","reception"],
     *         },
     *         {"title":"내 기안문서함","type":"draft_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,
     *         "sharables":["draft","reception","reference"],
     *         "sharedStatus":"reception","allowSharables":["draft","reception"],
     *         },
     *         },
     *         {"title":"공문발송문서함","type":"draft_official","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,},
     *         {"title":"개인승인문서함","type":"doc_approval","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":2,},
     *         {"title":"개인결재문서함","type":"doc_sign","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":1,},
     *         {"title":"개인열람문서함","type":"doc_reference","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":2,},
     *         {"title":"부서수신문서함","type":"reception_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,},
     *         {"title":"부서기안문서함","type":"draft_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":3,},
     *         {"title":"공문발송문서함","type":"draft_official","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":2,},
     *         {"title":"부서결재문서함","type":"doc_approval","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":3,},
     *         {"title":"부서수신문서함","type":"reception_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":4,},
     *         {"title":"부서기안문서함","type":"draft_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,},
     *         {"title":"부서결재문서함","type":"doc_approval","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,},
     *         {"title":"공람등록문서함","type":"control_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":1,},
     *         {"title":"공람등록문서함","type":"control_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,}
     *         ]</li>
     *
     *         </ul>
     *
     */
    @RequestMapping(value = "/approval/deptfolder", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptDocFolderMenuModel>> getDeptFolderMenu() {
        return buildResponse(deptDocFolderWebService.getDeptFolderMenu(this.getSessionUserId()));
    }

    /**
     * 기안자  부서기안문서함의 메뉴를 조회한다.
     *
     * @return 기안자 부서기안문서함의 메뉴 목록. <br>
     * [인자설명]
     * <ul>
     * <li>
     * <ul>
     *             Object</ul>
     *         <ul>
     *             title : 메뉴명</ul>
     *         <ul>
     *             type : 메뉴 type(draft_official, draft_dept, reception_dept, control_dept, doc_approval,
     *             doc_sign)</ul>
     *         <ul>
     *             usage : 사용 여부</ul>
     *         <ul>
     *             deptId : 부서 id - dept type인 경우만 있음</ul>
     *         <ul>
     *             deptName : 부서명 - dept type인 경우만 있음</ul>
     *         <ul>
     *             shortName: 부서 약칭 - dept type인 경우만 있음</ul>
     *         <ul>
     *             companyName : 회사 명 - 출력 경로 때문에 필요함</ul>
     *         <ul>
     *             cnt : 문서 개수 - 통계로 표현</ul>
     *         <ul>
     *             sponsor : 부서에 대한 담당자.(부서참조문서함 부서주관 여부에 사용)</ul>
     *         <ul>
     *             sharables : 공유 가능 항목 리스트(draft, reception, reference). 현재는 이 함수가 사용되지 않음.</ul>
     *         <ul>
     *             allowSharables : 현재 사용자가 설정해야할 공유 가능 항목 리스트(draft, reception). 이 함수에서는 draft가 고정</ul>
     *         <ul>
     *
     *             sharedStatus : 공유 설정 상태(login - 기안부서 공개, reception - 접수부서 공개)<br/>
     *             이 함수에서는 draft가 고정
     *         </ul>
     *         </li>
     *         </ul>
     *         <ul>
     *         ex)
     *             <p/>
     *         <ul>
     *         [ {"title":"접수부서문서함","type":"reception_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":0,
     *         "sharables":["draft","reception","reference"],
     *         "sharedStatus":"reception","allowSharables":["draft","reception"],
     *         },
     *         {"title":"내 기안문서함","type":"draft_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,
     *         "sharables":["draft","reception","reference"],
     *         "sharedStatus":"reception","allowSharables":["draft","reception"],
     *         },
     *         },
     *         {"title":"공문발송문서함","type":"draft_official","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,},
     *         {"title":"개인승인문서함","type":"doc_approval","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":2,},
     *         {"title":"개인결재문서함","type":"doc_sign","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":1,},
     *         {"title":"개인열람문서함","type":"doc_reference","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":2,},
     *         {"title":"부서수신문서함","type":"reception_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":0,},
     *         {"title":"부서기안문서함","type":"draft_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":3,},
     *         {"title":"공문발송문서함","type":"draft_official","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":2,},
     *         {"title":"부서결재문서함","type":"doc_approval","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":3,},
     *         {"title":"부서수신문서함","type":"reception_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":4,},
     *         {"title":"부서기안문서함","type":"draft_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,},
     *         {"title":"부서결재문서함","type":"doc_approval","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,},
     *         {"title":"공람등록문서함","type":"control_dept","usage":"on","deptId":16,"deptName":"연구개발실","shortName":"연구개발실","cnt":1,},
     *         {"title":"공람등록문서함","type":"control_dept","usage":"on","deptId":14,"deptName":"대외협력팀","shortName":"대외협력팀","cnt":1,}
     *         ]</li>
     *
     *         </ul>
     */
    @RequestMapping(value = "/approval/drafterdeptfolder", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptDocFolderMenuModel>> getDrafterDeptFolderMenu() {
        return buildResponse(deptDocFolderWebService.getDrafterDeptFolderMenu(this.getSessionUserId()));
    }

    /**
     * 각 문서함 내 목록 조회를 csv로 export한다.
     *
     * @param response
     * @param folderId         폴더 조회 시 folder id
     * @param duration         전체 기간(all) / 특정기간(custom)
     * @param fromDate         특정기간 시작일자
     * @param toDate           특정기간 종료일자
     * @param searchType       검색조건종류
     * @param searchKeyword    검색키워드
     * @param property         소트 필드
     * @param direction        소트 방향
     * @param downloadTokenId  다운로드 토큰(브라우저 쿠키에 저장되어 사용함)
     * @return csv 파일명 및 데이터
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/deptfolder/{folderId}/documents/csv",
            "/approval/deptfolder/{folderId}/share/inuser/{deptId}/csv",
            "/approval/deptfolder/{folderId}/share/indept/{deptId}/csv"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getDeptFolderDocListInCsv(
            HttpServletResponse response, @PathVariable("folderId") Long folderId,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
            @RequestParam(value = REQ_PARAM_DOWNLOADTOKENID, required = false) String downloadTokenId
    ) {
        List<String> properties = makeSortOrder(property, "draftedAt");
        // 검색조건을 담는다.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.DEPT_FOLDER, this.getSessionUserId())
                .folderId(folderId)
                .searchType(searchType)
                .searchKeyword(searchKeyword)
                .duration(duration)
                .fromDate(fromDate)
                .toDate(toDate)
                .sort(properties, direction);

        // download token 을 쿠키에 저장.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        return csvService.getList(command);
    }

    /**
     * 기안문서를 csv로 export한다.
     * @param response
     * @param deptId            부서 id
     * @param duration          전체 기간(all) / 특정기간(custom)
     * @param fromDate          특정기간 시작일자
     * @param toDate            특정기간 종료일자
     * @param searchType        검색조건종류
     * @param searchKeyword     검색키워드
     * @param property          소트 필드
     * @param direction         소트 방향
     * @param downloadTokenId   다운로드 토큰(브라우저 쿠키에 저장되어 사용함)
     * @return csv 파일명 및 데이터
     */
    @ResponseBody
    @RequestMapping(value = "/approval/deptfolder/draft/{deptId}/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getDeptDraftedListInCsv(HttpServletResponse response, @PathVariable("deptId") Long deptId,
                                               @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                               @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
                                               @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
                                               @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                               @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                               @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                               @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
                                               @RequestParam(value = REQ_PARAM_DOWNLOADTOKENID, required = false) String downloadTokenId) {

        List<String> properties = makeSortOrder(property, "draftedAt");
        // 검색조건을 담는다.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.DEPT_DRAFT,this.getSessionUserId())
                .deptId(deptId)
                .searchType(searchType)
                .searchKeyword(searchKeyword)
                .duration(duration)
                .fromDate(fromDate)
                .toDate(toDate)
                .sort(properties, direction);

        // download token 을 쿠키에 저장
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        return csvService.getList(command);
    }

    /**
     * 접수된 문서를 csv로 export한다.
     * @param response
     * @param deptId           부서 id
     * @param searchType       검색조건종류
     * @param searchKeyword    검색키워드
     * @param property         소트 필드
     * @param direction        소트 방향
     * @param downloadTokenId  다운로드 토큰(브라우저 쿠키에 저장되어 사용함)
     * @return csv 파일명 및 데이터
     */
    @ResponseBody
    @RequestMapping(value = "/approval/deptfolder/receive/{deptId}/all/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getDeptReceptionReceivedListInCsv(HttpServletResponse response, @PathVariable("deptId") Long deptId,
                                                         @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                         @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
                                                         @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
                                                         @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                         @RequestParam(value = REQ_PARAM_DOWNLOADTOKENID, required = false) String downloadTokenId) {

        List<String> properties = makeSortOrder(property, "createdAt");

        // 검색조건을 담는다.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.DEPT_RECEPTION,this.getSessionUserId())
                .deptId(deptId)
                .searchType(searchType)
                .searchKeyword(searchKeyword)
                .sort(properties, direction);

        // download token 을 쿠키에 저장
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        return csvService.getList(command);
    }

    /**
     * 부서 참조문서 목록을 상태별로 조회한다.
     * @param deptId            부서 id
     * @param status            문서 상태
     * @param page              페이징 인자 - page
     * @param offset            페이징 인자 - offset
     * @param searchType        검색조건종류
     * @param keyword           검색키워드
     * @param property          소트 필드
     * @param direction         소트 방향
     * @param duration          전체 기간(all) / 특정기간(custom)
     * @param fromDate          특정기간 시작일자
     * @param toDate            특정기간 종료일자
     * @return 문서 목록
     */
    @RequestMapping(value = "/approval/deptfolder/reference/{deptId}/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getDeptReferenceListByStatus(@PathVariable("deptId") Long deptId,
                                                                            @PathVariable("status") String status,
                                                                            @RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                                            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                                                            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                                            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                                                            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
                                                                            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                                            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                                                            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                                                            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {

        List<String> properties = makeSortOrder(property, "document.draftedAt");
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

        return buildResponse(deptDocFolderWebService.getReferencedList(this.getSessionUserId(), deptId, searchType, keyword,
                duration, fromDate, toDate, pageRequest, status));
    }

    /**
     * 공람문서를 csv로 export한다.
     * @param request
     * @param response
     * @param deptId            부서 id
     * @param duration          전체 기간(all) / 특정기간(custom)
     * @param fromDate          특정기간 시작일자
     * @param toDate            특정기간 종료일자
     * @param searchType        검색조건종류
     * @param searchKeyword     검색키워드
     * @param property          소트 필드
     * @param direction         소트 방향
     * @param downloadTokenId   다운로드 토큰(브라우저 쿠키에 저장되어 사용함)
     */
    @ResponseBody
    @RequestMapping(value = "/approval/deptfolder/reference/{deptId}/csv", method = {RequestMethod.GET, RequestMethod.POST})
    public void getDeptReferenceListInCsv(HttpServletRequest request, HttpServletResponse response, @PathVariable("deptId") Long deptId,
                                          @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                          @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
                                          @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
                                          @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                          @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                          @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                          @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
                                          @RequestParam(value = REQ_PARAM_DOWNLOADTOKENID, required = false) String downloadTokenId)
            throws IOException {

        List<String> properties = makeSortOrder(property, "document.draftedAt");

        // 검색조건을 담는다.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.DEPT_REFERENCE,this.getSessionUserId())
                .deptId(deptId)
                .searchType(searchType)
                .searchKeyword(searchKeyword)
                .duration(duration)
                .fromDate(fromDate)
                .toDate(toDate)
                .sort(properties, direction);

        // download token 을 쿠키에 저장
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        csvService.downloadCsv(command, request, response);
    }

    /**
     * 공문을 csv로 export한다.
     * @param response
     * @param deptId            부서 id
     * @param searchType        검색조건종류
     * @param searchKeyword     검색키워드
     * @param property          소트 필드
     * @param direction         소트 방향
     * @param downloadTokenId   다운로드 토큰(브라우저 쿠키에 저장되어 사용함)
     * @return csv 파일명 및 데이터
     */
    @ResponseBody
    @RequestMapping(value = "/approval/deptfolder/official/{deptId}/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getDeptOfficialListInCSV(HttpServletResponse response, @PathVariable("deptId") Long deptId,
                                                @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
                                                @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
                                                @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                @RequestParam(value = REQ_PARAM_DOWNLOADTOKENID, required = false) String downloadTokenId) {

        List<String> properties = makeSortOrder(property, "draftedAt");

        // 검색조건을 담는다.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.DEPT_OFFICIAL,this.getSessionUserId())
                .deptId(deptId)
                .searchType(searchType)
                .searchKeyword(searchKeyword)
                .sort(properties, direction);

        // download 토큰 쿠키에 저장
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        return csvService.getList(command);
    }

    /**
     * 선택된 부서함의 문서들을 다른 부서로 이동시킨다.
     *
     * @param targetDeptId 이동할 부서 id
     * @return 응답 메시지
     */
    @RequestMapping(value = "/approval/deptfolder/transfertodept/{deptId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response transferToOtherDept(@PathVariable("deptId") Long targetDeptId, @RequestBody IdListRequest requestIds) {
        deptDocFolderWebService.transferToOtherDept(requestIds.getIds(), targetDeptId);
        return buildOkResponse();
    }

    /**
     * 선택된 문서들을 다른 사용자에게 이동시킨다.
     *
     * @param targetUserId 이동할 사용자id
     * @return 응답 메시지
     */
    @RequestMapping(value = "/approval/deptfolder/transfertouser/{userId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response transferToOtherUser(@PathVariable("userId") Long targetUserId, @RequestBody IdListRequest requestIds) {
        deptDocFolderWebService.transferToOtherUser(requestIds.getIds(), targetUserId);
        return buildOkResponse();
    }

    /**
     * 요청 property와 기본 property로 정렬 property 리스트를 만든다.
     * 요청 property가 비어 있으면 기본 property만 넣는다.
     *
     * @param reqProp     파라미터 등 요청 property
     * @param defaultProp 기본 정렬 property
     * @return 정렬 property 리스트
     */
    private List<String> makeSortOrder(String reqProp, String defaultProp) {
        List<String> properties = new ArrayList<>();
        if (StringUtil.isEmpty(reqProp)) {
            properties.add(defaultProp);
        } else {
            properties.add(reqProp);
            if (!reqProp.equals(defaultProp)) {
                properties.add(defaultProp);
            }
        }
        return properties;
    }
}
