/*
 * Exposes token-authenticated HR card endpoints: a paged, filtered and sorted list of all users'
 * cards, one user's detail, and an update of that user's hire and leave dates. The TokenUser
 * argument is hidden from Swagger, and its id is passed to HRCardInfoOpenApiService as the
 * requester. The controller itself checks no permissions; the access rules in the operation notes
 * are applied by the service. When list parameters are omitted, they default to page 0, 20 rows,
 * ordering by name and ascending direction.
 */
package com.evladex.go.ehr.openapi2.controller.api;

import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardDetailV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardHireAndLeaveDateV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardUserV1Model;
import com.evladex.go.ehr.hrcard.openapi2.service.HRCardInfoOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "07.근태관리 - 인사정보 API")
@RequiredArgsConstructor
public class HRCardV1Controller extends OpenApi2V1Controller {

    /**
     * Kept as a constant because annotation attributes such as defaultValue need a compile-time
     * constant.
     */
    private static final String USER_DEFAULT_DIRECTION = "asc";
    /**
     * The field has the same name as its type, so calls below written as
     * HRCardInfoOpenApiService.method go through this injected instance, not a static method.
     */
    private final HRCardInfoOpenApiService HRCardInfoOpenApiService;

    @ApiOperation(value = "전체 인사 정보 목록 조회", notes = "전체 인사 정보 목록을 조회합니다.")
    @RequestMapping(value = "/ehr/hrcard/all", method = RequestMethod.GET)
    public PageModel<HRCardUserV1Model> getHRCardAll(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "사용자 상태 - 정상: online, 휴면: dormant, 중지: stop, 삭제: delete") @RequestParam(value = "statusFilter", required = false) String statusFilter,
            @ApiParam(value = "페이지", example = "0") @RequestParam(required = false, defaultValue = "0") int page,
            @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(required = false, defaultValue = "20") int offset,
            @ApiParam(value = "정렬기준- 이름: name, 이메일: email, 계정 상태: status", example = "name") @RequestParam(defaultValue = "name") String property,
            @ApiParam(value = "정렬방향 - 오름차순: asc, desc: 내림차순") @RequestParam(defaultValue = USER_DEFAULT_DIRECTION) String direction
    ) {
        // The service takes direction before property, the reverse of the request parameter order.
        // For example, property=email with direction=desc is passed as (..., "desc", "email"). The
        // offset parameter is the page size (default 20), not a row offset.
        return HRCardInfoOpenApiService.getHRCardListAll(tokenUser.getId(), statusFilter, page, offset, direction, property);
    }

    @ApiOperation(value = "인사 정보 상세 조회", notes =
            "userId에 해당하는 사용자의 인사 정보를 상세 조회합니다. \n\n" +
                    "마스터 권한이 없을 경우 본인의 정보만 조회할 수 있습니다.")
    @RequestMapping(value = "/ehr/hrcard/info/{userId}", method = RequestMethod.GET)
    public HRCardDetailV1Model getHRCard(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "조회할 사용자 아이디", required = true) @PathVariable("userId") Long userId) {
        // Here the target userId goes first and the requester second, the reverse of the server
        // controller's accountId-first call.
        return HRCardInfoOpenApiService.getHRCardDetail(userId, tokenUser.getId());
    }

    @ApiOperation(value = "인사 정보 수정", notes =
            "userId에 해당하는 사용자의 인사 정보 중 입사일 및 퇴사일을 수정합니다.\n\n" +
            "userId 본인, userId의 부서장일 경우 수정 가능합니다.")
    @RequestMapping(value = "/ehr/hrcard/info/{userId}", method = RequestMethod.PUT)
    public Response putHRCard(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "수정할 사용자 아이디", required = true) @PathVariable("userId") Long userId,
            @RequestBody HRCardHireAndLeaveDateV1Model hireAndLeaveDateV1Model
    ) {
        // This call puts the requester first and the target user second; the notes limit edits to
        // the user themselves or their department head.
        HRCardInfoOpenApiService.updateHireAndLeaveDate(tokenUser.getId(), userId, hireAndLeaveDateV1Model);
        return buildOkResponse();
    }

}
