/*
 * Serves the token-authenticated user's attendance API: a monthly attendance summary, clock-in,
 * clock-out, a general work-status change, and the list of statuses the company offers. Each
 * handler takes the caller's user id or company id from the per-request TokenUser, which
 * @ApiIgnore hides from the Swagger docs, and passes everything to TimelineHistoryOpenApiService.
 * That service is the controller's only state. The three write endpoints bind client details from
 * request parameters through @ModelAttribute and the payload from the JSON body.
 */
package com.evladex.go.ehr.openapi2.controller.api;

import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.ehr.common.openapi2.model.ClientV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryCreateV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryViewV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineMonthV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineStatusV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineUserQueryV1Model;
import com.evladex.go.ehr.timeline.openapi2.service.TimelineHistoryOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "07.근태관리 - 근태 API")
@RequiredArgsConstructor
public class TimelineUserV1Controller extends OpenApi2V1Controller {
    private final TimelineHistoryOpenApiService timelineHistoryOpenApiService;

    @ApiOperation(value = "월별 근태 현황 조회",
                  notes = "월별 근태 현황을 조회합니다.")
    @GetMapping("/ehr/timeline/month")
    public TimelineMonthV1Model getMonth(@ApiIgnore TokenUser tokenUser,
                                         @ModelAttribute TimelineUserQueryV1Model userQueryInfo) {

        // The caller's id and the userId from the query both go to the service, so the service
        // decides whose month is returned and whether the caller may view another user's month.
        // baseDate picks the month.
        return timelineHistoryOpenApiService.getMonth(tokenUser.getId(), userQueryInfo.getUserId(), userQueryInfo.getBaseDate());
    }

    @ApiOperation(value = "출근",
                  notes = "현재 서버시간 기준으로 근무 상태를 출근으로 변경합니다.")
    @PostMapping("/ehr/timeline/status/clockIn")
    public TimelineHistoryViewV1Model clockIn(@ApiIgnore TokenUser tokenUser,
                                              @ModelAttribute ClientV1Model clientModel,
                                              @RequestBody TimelineHistoryV1Model v1Model) {
        // The token user's id fills both user arguments, so this request has no way to name a
        // different user than the caller.
        return timelineHistoryOpenApiService.clockIn(clientModel, tokenUser.getId(), tokenUser.getId(), v1Model);
    }

    @ApiOperation(value = "퇴근",
                  notes = "현재 서버시간 기준으로 근무 상태를 퇴근으로 변경합니다.")
    @PostMapping("/ehr/timeline/status/clockOut")
    public TimelineHistoryViewV1Model clockOut(@ApiIgnore TokenUser tokenUser,
                                               @ModelAttribute ClientV1Model clientModel,
                                               @RequestBody TimelineHistoryV1Model v1Model) {
        // Both user arguments again come from the token, exactly as in clockIn.
        return timelineHistoryOpenApiService.clockOut(clientModel, tokenUser.getId(), tokenUser.getId(), v1Model);
    }

    @ApiOperation(value = "근무 상태 변경",
                  notes = "현재 서버시간 기준으로 근무 상태를 변경합니다.")
    @PostMapping("/ehr/timeline/status")
    public TimelineHistoryViewV1Model createStatus(@ApiIgnore TokenUser tokenUser,
                                                   @ModelAttribute ClientV1Model clientModel,
                                                   @RequestBody TimelineHistoryCreateV1Model createV1Model) {
        // Unlike clockIn and clockOut, the body names the target status. The service call is
        // createAtNow, so the change is recorded at the current time and not at a time taken from
        // the body.
        return timelineHistoryOpenApiService.createAtNow(clientModel, tokenUser.getId(), tokenUser.getId(), createV1Model);
    }

    @ApiOperation(value = "근무 상태 목록 조회",
                  notes = "근무 상태 목록을 조회합니다.")
    @GetMapping("/ehr/timeline/status")
    public List<TimelineStatusV1Model> getStatuses(@ApiIgnore TokenUser tokenUser) {
        // Only the company id is used, so every user of the same company gets the same list.
        return timelineHistoryOpenApiService.getHistoryModels(tokenUser.getCompanyId());
    }
}
