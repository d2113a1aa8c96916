package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.timeline.model.TimelineApprovalModel;
import com.evladex.go.ehr.timeline.model.TimelineApprovalWrapperModel;
import com.evladex.go.ehr.timeline.service.core.TimelineApprovalWebService;

import java.util.Date;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 근무 현황 결재 정보를 처리하는 컨트롤러
 * </pre>
 */
@RestController
@RequiredArgsConstructor
public class TimelineApprovalController extends ApiController {

    /**
     * The generated constructor rejects a null service, so a missing bean fails at construction.
     */
    @NonNull
    private final TimelineApprovalWebService timelineApprovalWebService;

    /**
     * <pre>
     * 1일 단위 근무 상태 수정 시 결재 정보 조회
     * 해당 월에 수정된 근무 상태를 포함하는 결재 정보와 조건 결과를 리턴
     * </pre>
     *
     * @param day yyyy-MM-dd 날짜, 특정 월 조회
     * @return 해당 월의 TimelineApprovalWrapperModel
     */
    @GetMapping("/timeline/approval/month")
    public ResponseWrapper<TimelineApprovalWrapperModel> getApprovalOfTimelineMonth(@RequestParam("day") String day) {
        // The user is always the session user, never a request parameter. The day string,
        // yyyy-MM-dd, selects the month it falls in, e.g. 2-digit month from "YYYY-MM-15" covers
        // that whole month.
        return buildResponse(timelineApprovalWebService.getApprovalOfTimelineMonth(getSessionUserId(), day));
    }

    /**
     * <pre>
     * 세션 사용자가 해당일(day, yyyy-MM-dd 형태의 날짜)에 사용할 수 있는 결재 정보 조회
     * </pre>
     *
     * @param day       yyyy-MM-dd 날짜
     * @return TimelineApprovalModel 목록
     */
    @GetMapping("/timeline/approval/oneday")
    public ResponseWrapper<List<TimelineApprovalModel>> getApprovalOfTimelineOneDay(@RequestParam("day") String day) {
        // Approvals are looked up for the session user on the given day only.
        return buildResponse(timelineApprovalWebService.getApprovalWithOneDayCreate(getSessionUserId(), day));
    }

    /**
     * <pre>
     * 1일 단위 근무 상태 수정 시, 결재 유효성 조회 (결재 가능한 결재가 있는 지 여부, 유효성 검증 여부)
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param drafterId    조회할 작성자 id
     * @param startTime    근무 상태 수정할 시작시간
     * @param endTime      근무 상태 수정할 끝시간
     * @param day          시작 날짜, yyyy-MM-dd
     * @return 유효성 검증 결과를 포함하는 TimelineApprovalWrapperModel
     */
    @GetMapping("/timeline/approval/validate")
    public ResponseWrapper<TimelineApprovalWrapperModel> getApprovalValidateOfTimeline(GoClientInfo goClientInfo,
                                                                                       @RequestParam("drafterId") Long drafterId,
                                                                                       @RequestParam("startTime") Date startTime,
                                                                                       @RequestParam("endTime") Date endTime,
                                                                                       @RequestParam("startDate") String day) {
        // Unlike the other endpoints here, the drafter comes from the request rather than the
        // session. The client's time zone offset is forwarded with the day string and the Date
        // bounds.
        return buildResponse(timelineApprovalWebService.getApprovalValidateOfTimeline(drafterId, day,
                startTime, endTime, goClientInfo.getTimeZoneOffset()));
    }

    /**
     * <pre>
     * 1일 단위 근무 상태 수정 시 | 일근태 관리의 일 단위 타임라인 수정 시
     * 근무 상태의 결재 정보 조회
     * </pre>
     *
     * @param id  결재 문서 id
     * @param day yyyy-MM-dd
     * @return 수정하려는 근무 상태에 해당하는 결재 정보
     */
    @GetMapping("/timeline/approval/oneday/{id}")
    public ResponseWrapper<TimelineApprovalModel> getTimelineApprovalById(@PathVariable long id, @RequestParam("day") String day) {

        // The id is a primitive long, so a missing path value fails binding. The lookup is still
        // tied to the session user and the given day.
        return buildResponse(timelineApprovalWebService.getTimelineApprovalWithOneDayCreate(getSessionUserId(), day, id));
    }
}
