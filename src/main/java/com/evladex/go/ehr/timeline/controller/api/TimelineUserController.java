package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.BooleanModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.common.service.EhrWebService;
import com.evladex.go.ehr.timeline.component.TimelineBatchManager;
import com.evladex.go.ehr.timeline.component.helper.TimelineAuthManagerHelper;
import com.evladex.go.ehr.timeline.event.TimelineSyncEventAware;
import com.evladex.go.ehr.timeline.model.BeaconAccessInfoModel;
import com.evladex.go.ehr.timeline.model.TimelineApprLinkModel;
import com.evladex.go.ehr.timeline.model.TimelineChangeHistoryModel;
import com.evladex.go.ehr.timeline.model.TimelineHistoryModel;
import com.evladex.go.ehr.timeline.model.TimelineInfoModel;
import com.evladex.go.ehr.timeline.model.TimelineUserSummaryModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel;
import com.evladex.go.ehr.timeline.model.request.TimelineUserQueryInfo;
import com.evladex.go.ehr.timeline.service.core.BeaconAccessInfoService;
import com.evladex.go.ehr.timeline.service.web.TimelineHistoryWebService;
import com.evladex.go.ehr.timeline.service.web.TimelineUserWebService;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.joda.time.DateTime;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 근태이력 유저 Controller
 */
@RestController
@RequestMapping("/ehr/timeline")
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"batchManager", "timelineUserWebService", "timelineHistoryWebService", "timelineOneDayNotifier", "beaconAccessInfoService", "sideWebService", "authHelper"})))
public class TimelineUserController extends ApiController {
    private final TimelineBatchManager batchManager;

    @NonNull
    private TimelineUserWebService timelineUserWebService;

    @NonNull
    private TimelineHistoryWebService timelineHistoryWebService;

    @NonNull
    private TimelineSyncEventAware timelineOneDayNotifier;

    @NonNull
    private BeaconAccessInfoService beaconAccessInfoService;

    @NonNull
    private EhrWebService sideWebService;

    @NonNull
    private TimelineAuthManagerHelper authHelper;

    /**
     * 근태 요약을 조회한다.
     *
     * @param clientInfo 유저의 Client 정보
     * @param userQueryInfo 요약을 조회할 month와 대상 대상 userId
     * @return 근태 요약
     */
    @GetMapping("/summary")
    public TimelineUserSummaryModel getSummary(GoClientInfo clientInfo, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo) {
        return timelineUserWebService.getSummary(clientInfo, userQueryInfo);
    }

    /**
     * 연동된 전자결재 양식에 대한 Link를 반환한다.
     *
     * @param clientInfo 유저의 Client 정보
     * @param userQueryInfo 요약을 조회할 month와 대상 대상 userId
     * @return 전자결재 연동 Link
     */
    @GetMapping("/integration/appr/link")
    public TimelineApprLinkModel getIntegrationApprLink(GoClientInfo clientInfo, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo) {
        return timelineUserWebService.getIntegrationApprLink(clientInfo, userQueryInfo.getUserId(clientInfo));
    }

    /**
     * 근태 요약을 캘린더 형태로 조회한다.
     *
     * @param clientInfo 유저의 Client 정보
     * @return 캘린더 형태의 근태 요약
     */
    @GetMapping("/month")
    public TimelineMonthModel getMonth(GoClientInfo clientInfo, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo) {
        return timelineUserWebService.getMonth(clientInfo, userQueryInfo.getUserId(clientInfo), userQueryInfo.getBaseDate());
    }

    /**
     * 근태 요약을 엑셀로 반환한다.
     *
     * @param clientInfo 유저의 ClientInfo
     * @param response {@link HttpServletResponse response}
     * @param downloadTokenId 다운로드 완료 여부 확인용 쿠키 토큰
     */
    @GetMapping("/excel")
    public void getExcel(GoClientInfo clientInfo, HttpServletResponse response, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo, @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        timelineUserWebService.getSummaryWorkBook(clientInfo, userQueryInfo.getUserId(clientInfo), userQueryInfo.getBaseDate()).writeFile(response);
    }

    /**
     * 사용자의 변경이력을 반환한다.
     *
     * @param clientInfo 유저의 Client정보
     * @param pageable {@link Pageable pageable}
     * @return 변경이력 리스트
     */
    @GetMapping("/logs")
    public ResponseWrapper<PageModel<TimelineChangeHistoryModel>> getLogs(GoClientInfo clientInfo, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo, Pageable pageable) {
        return buildResponse(timelineUserWebService.getLogs(clientInfo, userQueryInfo.getUserId(), userQueryInfo.getBaseDate(), pageable));
    }

    /**
     * 해당 id의 근태 이력을 삭제한다.
     *
     * @param clientInfo 유저의 Client 정보
     * @param id 삭제할 이력의 PK.
     */
    @DeleteMapping("/history/{id}")
    public Response deleteHistory(GoClientInfo clientInfo, @ModelAttribute TimelineUserQueryInfo userQueryInfo, @RequestBody TimelineHistoryModel model, @PathVariable("id") Long id) {
        authHelper.validateAccessibility(clientInfo);
        timelineHistoryWebService.deleteHistory(clientInfo, userQueryInfo.getUserId(), userQueryInfo.getBaseDate(), id, model.getReason());
        return buildOkResponse();
    }

    /**
     * 해당 id가 근태 이력을 수정하고, 변경 이력을 생성한다.
     *
     * @param clientInfo 유저의 Client정보
     * @param oldHistoryId 수정할 이력의 PK
     * @param newHistoryModel 수정한 이력의 정보
     * @return 새로운 근태 이력
     */
    @PutMapping("/history/{id}")
    public ResponseWrapper<TimelineHistoryModel> updateHistory(GoClientInfo clientInfo,
                                                               @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo,
                                                               @PathVariable("id") Long oldHistoryId,
                                                               @RequestBody TimelineHistoryModel newHistoryModel) {
        authHelper.validateAccessibility(clientInfo);
        TimelineHistoryModel model = timelineHistoryWebService.update(clientInfo, userQueryInfo.getUserId(), oldHistoryId, userQueryInfo.getBaseDate(), newHistoryModel);
        return buildResponse(model);
    }

    /**
     * 단일 이력을 조회한다
     *
     * @param clientInfo 유저의 Client정보
     * @param historyId 조회할 근태 이력의 PK
     * @return 조회한 이력
     */
    @GetMapping("/history/{id}")
    public ResponseWrapper<TimelineHistoryModel> getHistory(GoClientInfo clientInfo, @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo, @PathVariable("id") Long historyId) {
        TimelineHistoryModel model = timelineHistoryWebService.getHistoryById(clientInfo, userQueryInfo.getUserId(), historyId, userQueryInfo.getBaseDate());
        return buildResponse(model);
    }

    /**
     * 근태 이력을 생성한다.
     *
     * @param clientInfo 유저의 Client정보
     * @param newHistoryModel 생성할 이력의 정보
     * @return 생성한 이력
     */
    @PostMapping("/history")
    public ResponseWrapper<TimelineHistoryModel> createHistory(GoClientInfo clientInfo,
                                                               @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo,
                                                               @RequestBody TimelineHistoryModel newHistoryModel) {
        authHelper.validateAccessibility(clientInfo);
        TimelineHistoryModel model = timelineHistoryWebService.createByTimeline(clientInfo, userQueryInfo.getUserId(), newHistoryModel);
        return buildResponse(model);
    }

    /**
     * 북마크 박스에 출력할 formatting된 오늘 입출입 시간과 boundary Text를 반환한다.
     *
     * @param clientInfo 유저의 Client정보
     * @return 북마크 박스 formatting 데이터
     */
    @GetMapping("/info")
    public ResponseWrapper<TimelineInfoModel> getTimelineInfo(GoClientInfo clientInfo) {
        return buildResponse(sideWebService.getTimelineSideModelWithOneDayCreate(getSessionUserId(), getSessionCompanyId(), clientInfo.getTimeZoneOffset()));
    }

    /**
     * 특정 일자의 근태 현황을 출입시간 Create 형태로 생성한다.
     *
     * @param clientInfo 유저의 Client정보
     * @param newHistoryModel 생성할 근태 이력 정보
     * @return 생성한 근태 이력
     */
    @PostMapping("/status")
    public ResponseWrapper<TimelineHistoryModel> createStatus(GoClientInfo clientInfo,
                                                              @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo,
                                                              @RequestBody TimelineHistoryModel newHistoryModel) {
        authHelper.validateAccessibility(clientInfo);
        TimelineHistoryModel model = timelineHistoryWebService.createAtNow(clientInfo, userQueryInfo.getUserId(), newHistoryModel);
        return buildResponse(model);
    }

    /**
     * 모바일용 출근처리 로직
     *
     * @param clientInfo 유저의 Client정보
     * @param newHistoryModel 생성할 근태 이력 정보
     * @return 생성한 근태 이력
     */
    @PostMapping("/status/clockIn")
    public ResponseWrapper<TimelineHistoryModel> clockIn(GoClientInfo clientInfo,
                                                         @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo,
                                                         @RequestBody TimelineHistoryModel newHistoryModel) {
        authHelper.validateAccessibility(clientInfo);
        TimelineHistoryModel model = timelineHistoryWebService.clockIn(clientInfo, userQueryInfo.getUserId(), newHistoryModel);
        return buildResponse(model);
    }

    /**
     * 모바일용 퇴근처리 로직
     *
     * @param clientInfo 유저의 Client정보
     * @param newHistoryModel 생성할 근태 이력 정보
     * @return 생성한 근태 이력
     */
    @PostMapping("/status/clockOut")
    public ResponseWrapper<TimelineHistoryModel> clockOut(GoClientInfo clientInfo,
                                                          @ModelAttribute @Validated TimelineUserQueryInfo userQueryInfo,
                                                          @RequestBody TimelineHistoryModel newHistoryModel) {
        authHelper.validateAccessibility(clientInfo);
        TimelineHistoryModel model = timelineHistoryWebService.clockOut(clientInfo, userQueryInfo.getUserId(), newHistoryModel);
        return buildResponse(model);
    }

    /**
     * 실시간 위치 관리를 관리자가 사용토록 지정했는지 여부를 반환한다.
     *
     * @return true / false
     */
    @GetMapping("/record/gps")
    public ResponseWrapper<BooleanModel> useRecordGps() {
        return buildResponse(timelineUserWebService.useRecordGps(getSessionUserId()));
    }

    @ResponseBody
    @RequestMapping(value = "/nonholiday/count", method = RequestMethod.GET)
    public ResponseWrapper<Long> getNonHolidaysCount(@RequestParam("startDate") String startDate,
                                                     @RequestParam("endDate") String endDate,
                                                     @RequestParam(value = "vacationName", required = false) String vacationName,
                                                     @RequestParam(value = "drafterId", required = false) Long drafterId) {

        Long userId = Objects.isNull(drafterId) ? getSessionUserId() : drafterId;
        return buildResponse(timelineUserWebService.getWorkingDayCount(userId, startDate, endDate, vacationName));
    }

    /**
     * 사용자의 계정에 Timeline이 없는 경우 TimelineUser, TimelineDuty를 초기화한다.
     *
     * @return Response
     */
    @GetMapping("/sync")
    public ResponseEntity sync() {
        timelineOneDayNotifier.onInitialized(getSessionUserId());
        return ResponseEntity.ok(Response.createSuccessResponse());
    }

    /**
     * Beacon 접속 시간 정보를 저장한다.
     * @param beaconAccessInfoModel Beacon 접속 시간 정보
     * @return 성공 여부 response
     */
    @PostMapping("/beacon/access/time")
    public Response saveBeaconAccessedInfo(@Valid @RequestBody BeaconAccessInfoModel beaconAccessInfoModel) {
        beaconAccessInfoService.saveAccessedBeaconInfo(getSessionUserId(), beaconAccessInfoModel);
        return buildOkResponse();
    }

    /**
     * Beacon 출입 성공 정보를 기준으로 퇴근 자동처리를 실행한다.
     * 모든 회사에 대해 실행하므로 시스템 관리자만 실행할 수 있다.
     *
     * @param baseDate 퇴근처리 기준일자.
     */
    @GetMapping("/beacon/auto/clockout/{date}")
    public void autoClockOutBatchTest(@PathVariable("date") String baseDate) {
        if (!getSessionUser().isSystemAdmin()) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        batchManager.autoClockOutByAllCompany(new DateTime(baseDate).toDate());
    }

}
