/*
 * Serves department and department-member REST endpoints under /server/org, where the requester is
 * named by an accountId request parameter instead of a token. Each handler passes its arguments to
 * DepartmentOpenApiService or DeptMemberOpenApiService and returns the service result, or
 * buildOkResponse() for calls that change data. Most handlers turn the services' checked domain
 * exceptions into NotFoundException or BadRequestException with a fixed message key or the
 * exception's own message. The two injected services are the only state the handlers share.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.AlreadyExistDeptCodeException;
import com.evladex.go.core.exception.AlreadyExistDeptEmailException;
import com.evladex.go.core.exception.AlreadyExistDeptMemberException;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.InvalidDepartmentException;
import com.evladex.go.core.exception.MoveDecendentFailException;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.core.exception.NotFoundMemberException;
import com.evladex.go.core.exception.StopAccountException;
import com.evladex.go.core.openapi2.model.DeptDetailV1Model;
import com.evladex.go.core.openapi2.model.DeptUpdateV1Model;
import com.evladex.go.core.openapi2.model.SimpleDeptMemberV1Model;
import com.evladex.go.core.openapi2.model.SimpleDeptV1Model;
import com.evladex.go.core.openapi2.service.DepartmentOpenApiService;
import com.evladex.go.core.openapi2.service.DeptMemberOpenApiService;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 서버전체 기준 부서 조회와 관리를 위한 컨트롤러
 */
@RestController
@Api(tags = "10.조직 관리 - 서버용 부서 API")
public class DepartmentServerV1Controller extends OpenApi2V1Controller {
    /**
     * Every department list call sorts by this property, so clients can pick the direction but not
     * the sort field.
     */
    private static final String DEPT_DEFAULT_PROPERTY = "name";
    private static final String DEPT_DEFAULT_DIRECTION = "asc";
    private static final String DEFAULT_PAGE_0 = "0";
    private static final String DEFAULT_OFFSET_10 = "10";

    /**
     * Both services are final and set once by the constructor, so the handlers never see them
     * unset.
     */
    private final DepartmentOpenApiService departmentOpenApiService;
    private final DeptMemberOpenApiService deptMemberOpenApiService;

    @ApiOperation(value = "부서 목록", notes = "부서의 목록을 조회합니다.")
    @GetMapping("/server/org/departments")
    public PageModel<DeptDetailV1Model> getDeptList(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                                    @ApiParam("page") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                    @ApiParam("offset") @RequestParam(defaultValue = DEFAULT_OFFSET_10) int offset,
                                                    @ApiParam("나열순서 - asc: 오름차순,desc: 내림차순") @RequestParam(defaultValue = DEPT_DEFAULT_DIRECTION) String direction,
                                                    @ApiParam("검색 조건 - name: 부서명, master: 부서장 이름, parent: 검색 키워드의 상위 부서를 조회") @RequestParam(required = false) String searchType,
                                                    @ApiParam("검색 키워드") @RequestParam(required = false) String keyword) {
        // When no keyword is sent, searchType is ignored and the plain paged list is returned.
        if (keyword == null) {
            return departmentOpenApiService.getDeptList(accountId, page, offset, DEPT_DEFAULT_PROPERTY, direction);
        }
        // searchType may still be null here and is passed to the service as is; how a null or
        // unknown type is treated is up to the service.
        return departmentOpenApiService.getDeptListBySearch(accountId, page, offset, keyword, searchType, DEPT_DEFAULT_PROPERTY, direction);
    }

    @ApiOperation(value = "부서 상세 조회", notes = "id에 해당하는 부서의 상세정보를 조회합니다.")
    @GetMapping("/server/org/department/{id}")
    public DeptDetailV1Model getDept(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                     @ApiParam(value = "부서 id", required = true) @PathVariable Long id) {
        // Only a missing department is mapped, to NOT_FOUND_DEPARTMENT; any other exception from
        // the service propagates unchanged.
        try {
            return departmentOpenApiService.getDeptDetail(accountId, id);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    @ApiOperation(value = "부서 생성",
            notes = "부서를 생성합니다." + "\n "
                    + "사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @PostMapping("/server/org/department")
    public SimpleDeptV1Model createDept(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                        @RequestBody DeptUpdateV1Model deptUpdateV1Model) {
        // Creation maps five service exceptions: invalid data, a duplicate code and a duplicate
        // email become bad requests, and a missing department or entity becomes not found.
        try {
            return departmentOpenApiService.createDept(accountId, deptUpdateV1Model);
        } catch (InvalidDepartmentException e) {
            // Validation failures pass getMessage() through, while the duplicate code and email
            // cases below use getExceptionMessage() instead.
            throw new BadRequestException(e.getMessage());
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        } catch (AlreadyExistDeptCodeException e) {
            throw new BadRequestException(e.getExceptionMessage());
        } catch (AlreadyExistDeptEmailException e) {
            throw new BadRequestException(e.getExceptionMessage());
        } catch (NotFoundEntityException e) {
            // Unlike the department case, NotFoundEntityException is wrapped whole rather than
            // replaced by a message key.
            throw new NotFoundException(e);
        }
    }

    @ApiOperation(value = "부서 수정",
            notes = "id에 해당하는 부서의 정보를 수정합니다.\n 사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @PutMapping("/server/org/department/{id}")
    public SimpleDeptV1Model updateDept(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                        @ApiParam(value = "부서 id", name = "id", required = true) @PathVariable Long id,
                                        @RequestBody DeptUpdateV1Model deptUpdateV1Model) {
        // Update uses the same mapping as create, plus two more cases: a failed descendant move
        // and a delete failure.
        try {
            return departmentOpenApiService.updateDept(accountId, id, deptUpdateV1Model);
        } catch (InvalidDepartmentException e) {
            throw new BadRequestException(e.getMessage());
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        } catch (AlreadyExistDeptCodeException e) {
            throw new BadRequestException(e.getExceptionMessage());
        } catch (AlreadyExistDeptEmailException e) {
            throw new BadRequestException(e.getExceptionMessage());
        } catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        } catch (MoveDecendentFailException e) {
            // The move failure is passed to BadRequestException as the exception itself, not as a
            // message key.
            throw new BadRequestException(e);
        } catch (DeleteFailException e) {
            // A DeleteFailException raised during update is reported with the same root-department
            // key that deleteDept uses.
            throw new BadRequestException(ExceptionMessageKey.CAN_NOT_REMOVE_ROOT_DEPT);
        }
    }

    @ApiOperation(value = "부서 삭제",
            notes = "id에 해당하는 부서를 삭제합니다. "
                    + "\n\n "
                    + "부서를 삭제하면 하위 부서도 함께 삭제됩니다."
                    + "\n "
                    + "사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @DeleteMapping("/server/org/department/{id}")
    public Response deleteDept(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                               @ApiParam(value = "부서 id", required = true) @PathVariable long id) {
        // The service may reject the call with NotFoundDepartmentException or DeleteFailException;
        // either one stops the handler before the OK response is built.
        try {
            departmentOpenApiService.deleteDept(accountId, id);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        } catch (DeleteFailException e) {
            throw new BadRequestException(ExceptionMessageKey.CAN_NOT_REMOVE_ROOT_DEPT);
        }
        // Reached only when deleteDept returns normally.
        return buildOkResponse();
    }

    /**
     * Member listing pages default to 500 entries, while department lists default to 10.
     */
    @ApiOperation(value = "부서원 목록", notes = "특정 부서의 부서원 목록을 조회합니다.")
    @GetMapping("/server/org/department/{deptId}/members")
    public PageModel<SimpleDeptMemberV1Model> getMembers(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                                         @ApiParam(value = "조회할 부서 id", required = true) @PathVariable Long deptId,
                                                         @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                         @ApiParam(value = "1페이지당 목록 수", example = "500") @RequestParam(defaultValue = "500") int offset) {
        try {
            // Only a missing department is mapped here; other failures from the member service
            // propagate unchanged.
            return deptMemberOpenApiService.getDeptMembers(accountId, deptId, page, offset);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    @ApiOperation(value = "부서 미지정 멤버 목록", notes = "부서가 지정되지 않은 사용자의 목록을 조회합니다.\n 사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @GetMapping("/server/org/department/unspecified/members")
    public List<SimpleDeptMemberV1Model> getUnspecifiedDeptMembers(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId) {
        // No exception mapping: whatever the service throws reaches the caller's error handling
        // directly.
        return deptMemberOpenApiService.getUnspecifiedDeptMembers(accountId);
    }

    @ApiOperation(value = "부서원 부서 이동",
            notes = "부서원을 특정 부서로 이동합니다.\n"
                    + "\n"
                    + "deptMemberIds에 들어가는 부서원 아이디는 /openapi2/v1/department/{deptId}/members를 통해 조회한 정보 중 deptMemberId입니다.\n "
                    + "사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @PutMapping("/server/org/deptmembers/{deptId}/move")
    public Response moveMembers(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                @ApiParam(value = "이동할 부서 id", required = true) @PathVariable Long deptId,
                                @ApiParam(value = "이동할 부서원 id 리스트 (주의: userId가 아님)", required = true) @RequestParam List<Long> deptMemberIds) {
        // deptMemberIds are department-membership ids, not user ids, and this service call takes
        // the id list before deptId, the reverse of addDeptMembers.
        try {
            deptMemberOpenApiService.moveDeptMembers(accountId, deptMemberIds, deptId);
        } catch (NotFoundMemberException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_MEMBER);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is unchecked, so any such failure raised inside
            // moveDeptMembers becomes an INVALID_DATA bad request.
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
        }
        return buildOkResponse();
    }

    @ApiOperation(value = "사용자 부서 추가",
            notes = "userIds에 해당하는 사용자에 부서를 추가합니다.\n 사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @PostMapping("/server/org/department/{deptId}/members")
    public Response addMembers(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                               @ApiParam(value = "멤버에 추가할 부서 id", required = true) @PathVariable Long deptId,
                               @ApiParam(value = "추가할 사용자 ids", required = true) @RequestParam List<Long> userIds) {
        try {
            // userIds here are user ids, unlike the deptMemberIds taken by move and delete; a
            // duplicate membership or a stopped account is reported as a bad request with the
            // service's message.
            deptMemberOpenApiService.addDeptMembers(accountId, deptId, userIds);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        } catch (AlreadyExistDeptMemberException e) {
            throw new BadRequestException(e.getMessage());
        } catch (StopAccountException e) {
            throw new BadRequestException(e.getMessage());
        }
        return buildOkResponse();
    }

    @ApiOperation(value = "부서원 부서 해제",
            notes = "userId에 해당하는 부서원을 부서에서 제거합니다.\n"
                    + "\n"
                    + "deptMemberIds에 들어가는 부서원 아이디는 /openapi2/v1/department/{deptId}/members를 통해 조회한 정보 중 deptMemberId입니다.\n "
                    + "사이트관리 권한이 있는 요청자에 한하여 수행 가능합니다.")
    @PostMapping("/server/org/deptmember")
    public Response deleteMembers(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
                                  @ApiParam(value = "부서원 id 리스트 (주의: userId가 아님)", required = true) @RequestParam List<Long> deptMemberIds) {
        // Removal goes through a POST with the ids as request parameters, and no service exception
        // is mapped, so failures propagate unchanged.
        deptMemberOpenApiService.deleteDeptMembers(accountId, deptMemberIds);
        return buildOkResponse();
    }

    @ConstructorProperties({"departmentOpenApiService", "deptMemberOpenApiService"})
    public DepartmentServerV1Controller(DepartmentOpenApiService departmentOpenApiService,
                                        DeptMemberOpenApiService deptMemberOpenApiService) {
        this.departmentOpenApiService = departmentOpenApiService;
        this.deptMemberOpenApiService = deptMemberOpenApiService;
    }
}
