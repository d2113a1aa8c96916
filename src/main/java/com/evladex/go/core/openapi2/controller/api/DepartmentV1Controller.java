/*
 * Serves read-only department endpoints under /org for the caller resolved into a TokenUser, whose
 * getId() takes the place of the accountId parameter used by the server controller. Department
 * listing, department detail and member listing forward to the same two services with the same
 * defaults and the same not-found mapping. @ApiIgnore keeps TokenUser out of the generated API
 * parameters.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.openapi2.model.DeptDetailV1Model;
import com.evladex.go.core.openapi2.model.SimpleDeptMemberV1Model;
import com.evladex.go.core.openapi2.service.DepartmentOpenApiService;
import com.evladex.go.core.openapi2.service.DeptMemberOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 토큰 사용자 기준 부서 조회를 위한 컨트롤러
 */
@RestController
@Api(tags = "10.조직 관리 - 부서 API")
public class DepartmentV1Controller extends OpenApi2V1Controller {
    /**
     * These defaults repeat the server controller's values; both classes must be changed together
     * to keep the two APIs in step.
     */
    private static final String DEPT_DEFAULT_PROPERTY = "name";
    private static final String DEPT_DEFAULT_DIRECTION = "asc";
    private static final String DEFAULT_PAGE_0 = "0";
    private static final String DEFAULT_OFFSET_10 = "10";

    private final DepartmentOpenApiService departmentOpenApiService;
    private final DeptMemberOpenApiService deptMemberOpenApiService;

    @ApiOperation(value = "부서 목록", notes = "부서의 목록을 조회합니다.")
    @GetMapping("/org/departments")
    public PageModel<DeptDetailV1Model> getDeptList(@ApiIgnore TokenUser tokenUser,
                                                    @ApiParam("page") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                    @ApiParam("offset") @RequestParam(defaultValue = DEFAULT_OFFSET_10) int offset,
                                                    @ApiParam("나열순서 - asc: 오름차순,desc: 내림차순") @RequestParam(defaultValue = DEPT_DEFAULT_DIRECTION) String direction,
                                                    @ApiParam("검색 조건 - name: 부서명, master: 부서장 이름, parent: 검색 키워드의 상위 부서를 조회") @RequestParam(required = false) String searchType,
                                                    @ApiParam("검색 키워드") @RequestParam(required = false) String keyword) {
        // As in the server variant, a missing keyword returns the unfiltered list and searchType
        // is ignored.
        if (keyword == null) {
            return departmentOpenApiService.getDeptList(tokenUser.getId(), page, offset, DEPT_DEFAULT_PROPERTY, direction);
        }
        return departmentOpenApiService.getDeptListBySearch(tokenUser.getId(), page, offset, keyword, searchType, DEPT_DEFAULT_PROPERTY, direction);
    }

    @ApiOperation(value = "부서 상세 조회", notes = "id에 해당하는 부서의 상세정보를 조회합니다.")
    @GetMapping("/org/department/{id}")
    public DeptDetailV1Model getDept(@ApiIgnore TokenUser tokenUser,
                                     @ApiParam(value = "부서 id", required = true) @PathVariable Long id) {
        try {
            // The requester id comes from the token, so a caller can only look up departments as
            // themselves.
            return departmentOpenApiService.getDeptDetail(tokenUser.getId(), id);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    @ApiOperation(value = "부서원 목록", notes = "특정 부서의 부서원 목록을 조회합니다.")
    @GetMapping("/org/department/{deptId}/members")
    public PageModel<SimpleDeptMemberV1Model> getMembers(@ApiIgnore TokenUser tokenUser,
                                                         @ApiParam(value = "조회할 부서 id", required = true) @PathVariable Long deptId,
                                                         @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                         @ApiParam(value = "1페이지당 목록 수", example = "500") @RequestParam(defaultValue = "500") int offset) {
        try {
            // Page size defaults to 500 here too; only a missing department is mapped to not
            // found.
            return deptMemberOpenApiService.getDeptMembers(tokenUser.getId(), deptId, page, offset);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    /**
     * Parameter names listed here must match the constructor's parameters, in the same order.
     */
    @ConstructorProperties({"departmentOpenApiService", "deptMemberOpenApiService"})
    public DepartmentV1Controller(DepartmentOpenApiService departmentOpenApiService,
                                  DeptMemberOpenApiService deptMemberOpenApiService) {
        this.departmentOpenApiService = departmentOpenApiService;
        this.deptMemberOpenApiService = deptMemberOpenApiService;
    }
}
