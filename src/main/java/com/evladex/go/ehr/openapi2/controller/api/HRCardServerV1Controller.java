/*
 * Exposes server-to-server HR card endpoints under /server/ehr/hrcard. The acting account is named
 * by the accountId query parameter, not taken from a token user as in the token-based HR card
 * controller. Each handler passes accountId and the path userId to HRCardInfoOpenApiService. The
 * read handler returns the detail model directly. The two update handlers return buildOkResponse
 * once the service call completes. The single service is injected through the Lombok-generated
 * constructor for the final field.
 */
package com.evladex.go.ehr.openapi2.controller.api;

import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardDetailUpdateV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardDetailV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardHireAndLeaveDateV1Model;
import com.evladex.go.ehr.hrcard.openapi2.service.HRCardInfoOpenApiService;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "07.근태관리 - 서버용 인사정보 API")
@RequiredArgsConstructor
public class HRCardServerV1Controller extends OpenApi2V1Controller {

    private final HRCardInfoOpenApiService hRCardInfoOpenApiService;

    @ApiOperation(value = "인사 정보 상세 조회", notes = "userId에 해당하는 사용자의 인사 정보를 상세 조회합니다.")
    @GetMapping(value = "/server/ehr/hrcard/info/{userId}")
    public HRCardDetailV1Model getHRCardDetail(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "조회할 사용자 ID", required = true) @PathVariable("userId") Long userId
    ) {
        // Arguments go in the order accountId, then userId. This is the reverse of getHRCardDetail
        // in the token-based controller, which takes the target user first.
        return hRCardInfoOpenApiService.getHRCardDetailForServer(accountId, userId);
    }

    @ApiOperation(value = "인사 정보 상세 수정", notes = "userId에 해당하는 사용자의 인사 정보를 추가/수정/삭제할 수 있습니다.\n" +
            "\n" +
            "HRCardDetailUpdateV1Model 에서 List 로 받는 Model(경력, 교육 등)의 내용을 수정하려면, 인사 정보 상세 조회 API 로 받아온 dataId를 포함하여 요청해야합니다.\n" +
            "인사 정보 상세 조회 API 로 받은 경력 정보 예시 : \"career\": [{\"dataId\": 10, \"task\": \"QA\"}, {\"dataId\": 11, \"positionName\": \"대리\"}]\n" +
            "[수정] dataId가 11인 데이터의 positionName 만 수정하고 싶을 때, 기존 데이터는 유지하고 (dataId 포함필수), 수정하려는 데이터를 넣습니다. (dataId 포함필수)\n" +
            "\"career\": [{\"dataId\": 10}, {\"dataId\": 11, \"positionName\": \"과장\"}] -수정 후 조회시-> \"career\": [{\"dataId\": 10, \"task\": \"QA\"}, {\"dataId\": 11, \"positionName\": \"과장\"}]\n" +
            "[추가] dataId 없이 요청하면 새로 추가됩니다.\n" +
            "\"career\": [{\"dataId\": 10}, {\"dataId\": 11}, {\"leaveReason\": \"이민\"}] -수정 후 조회시-> \"career\": [{\"dataId\": 10, \"task\": \"QA\"}, {\"dataId\": 11, \"positionName\": \"대리\"}, {\"dataId\": 12, \"leaveReason\": \"이민\"}]\n" +
            "[삭제] dataId 를 갖는 기존 값을 List 에서 제거하여 요청 시 그 데이터는 삭제됩니다.\n" +
            "\"career\":  [{\"dataId\": 10 }] -수정 후 조회시-> \"career\": [{\"dataId\": 10, \"task\": \"QA\"}]\n" +
            "[종합] \"career\": [{\"dataId\": 11, \"leaveReason\": \"창업\"}, {\"task\": \"기획\"}] -수정 후 조회시->\"career\": [{\"dataId\": 11, \"positionName\": \"대리\", \"leaveReason\": \"창업\"}, {\"dataId\": 12, \"task\": \"기획\"}]"
    )
    @PutMapping(value = "/server/ehr/hrcard/info/{userId}")
    public Response updateHRCardDetail(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "수정할 사용자 ID", required = true) @PathVariable("userId") Long userId,
            @RequestBody HRCardDetailUpdateV1Model hrCardDetailUpdateV1Model
    ) {
        // The notes above describe how list sections are merged by dataId. An item with an
        // existing dataId updates that row and keeps the fields not sent. An item without a dataId
        // is added as a new row. A previously returned dataId left out of the list is deleted. For
        // example, sending only dataId 10 removes row 11. Clients should therefore read the detail
        // first and send back every dataId they want to keep.
        hRCardInfoOpenApiService.updateHRCardDetailForServer(accountId, userId, hrCardDetailUpdateV1Model);
        // If the service throws, the exception propagates before this line, so the OK response is
        // built only after the update has returned.
        return buildOkResponse();
    }

    @ApiOperation(value = "인사 정보 (입사일 & 퇴사일) 수정", notes = "userId에 해당하는 사용자의 입사일과 퇴사일을 수정합니다.")
    @PutMapping(value = "/server/ehr/hrcard/hireleavedate/{userId}")
    public Response updateHRCardHireLeaveDate(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "수정할 사용자 ID", required = true) @PathVariable("userId") Long userId,
            @RequestBody HRCardHireAndLeaveDateV1Model hireAndLeaveDateV1Model
    ) {
        // Uses the same accountId-then-userId order as the detail update; only the hire and leave
        // dates are changed here.
        hRCardInfoOpenApiService.updateHireAndLeaveDateForServer(accountId, userId, hireAndLeaveDateV1Model);
        return buildOkResponse();
    }

}
