package com.evladex.go.ehr.hrcard.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.ehr.hrcard.domain.model.HRCardUserModel;
import com.evladex.go.ehr.hrcard.service.HRCardWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 통합 인사카드 API
 */
@Controller
public class HRCardController extends ApiController {
    private static final String USER_DEFAULT_PROPERTY = "employeeNumber";
    private static final String USER_DEFAULT_DIRECTION = "asc";

    @Autowired
    private HRCardWebService hrCardWebService;


    /**
     * 인사 카드 전체 사용자 정보 조회
     *
     * @param statusFilter   상태 필터
     * @param positionFilter 직위 필터
     * @param page           페이지
     * @param offset         페이지 개수
     * @param property       정렬 필드
     * @param direction      정렬 방향
     * @param includeSubDept 하위 부서 포함여부
     * @param searchType     검색 타입
     * @param keyword        검색어
     * @return 인사 카드 사용자 목록
     */
    @RequestMapping(value = "/ehr/hrcard/all", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<HRCardUserModel> getHRCardAll(@RequestParam(value = "statusFilter", required = false) String statusFilter,
                                                  @RequestParam(value = "positionFilter", required = false) Long positionFilter,
                                                  @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                  @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                                  @RequestParam(value = "property", defaultValue = USER_DEFAULT_PROPERTY) String property,
                                                  @RequestParam(value = "direction", defaultValue = USER_DEFAULT_DIRECTION) String direction,
                                                  @RequestParam(value = "includeSubDept", required = false) String includeSubDept,
                                                  @RequestParam(value = "searchtype", required = false) String searchType,
                                                  @RequestParam(value = "keyword", required = false) String keyword) {

        SessionUser actor = getSessionUser();
        PageModel<HRCardUserModel> results = hrCardWebService.getHRCardListAll(actor.getId(), statusFilter, positionFilter, page, offset, direction, property, searchType, keyword);
        return buildResponse(results);
    }


    /**
     * 인사 카드 사용자 정보 조회
     *
     * @param deptId         부서 아이디
     * @param statusFilter   상태 필터
     * @param positionFilter 직위 필터
     * @param page           페이지
     * @param offset         페이지 개수
     * @param property       정렬 필드
     * @param direction      정렬 방향
     * @param includeSubDept 하위 부서 포함여부
     * @param searchType     검색 타입
     * @param keyword        검색어
     * @return 부서별 인사 카드 사용자 목록
     */
    @RequestMapping(value = "/ehr/hrcard/dept/{deptId}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<HRCardUserModel> getHRCardDeptInfo(@PathVariable("deptId") Long deptId,
                                                       @RequestParam(value = "statusFilter", required = false) String statusFilter,
                                                       @RequestParam(value = "positionFilter", required = false) Long positionFilter,
                                                       @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                       @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                                       @RequestParam(value = "property", defaultValue = USER_DEFAULT_PROPERTY) String property,
                                                       @RequestParam(value = "direction", defaultValue = USER_DEFAULT_DIRECTION) String direction,
                                                       @RequestParam(value = "includeSubDept", required = false) String includeSubDept,
                                                       @RequestParam(value = "searchtype", required = false) String searchType,
                                                       @RequestParam(value = "keyword", required = false) String keyword) {

        SessionUser actor = getSessionUser();
        PageModel<HRCardUserModel> results = hrCardWebService.getHRCardListByDept(actor.getId(), actor.getCompanyId(), deptId, statusFilter, positionFilter,
                page, offset, direction, property, searchType, keyword, includeSubDept);
        return buildResponse(results);
    }
}
