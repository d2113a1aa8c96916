package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.ToExcelHelper;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.common.util.workbook.DaouWorkBook;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.timeline.model.request.TimelineCompanyQueryInfo;
import com.evladex.go.ehr.timeline.model.request.TimelineDashboardQueryInfo;
import com.evladex.go.ehr.timeline.model.stat.TimelineCompanyStatsModel;
import com.evladex.go.ehr.timeline.model.stat.TimelineDashboardSummary;
import com.evladex.go.ehr.timeline.model.stat.TimelineWarningModel;
import com.evladex.go.ehr.timeline.service.web.TimelineCompanyWebService;

import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * This controller serves company-wide timeline stats, the dashboard, Excel exports and sync, all
 * under /ehr/timeline.
 */
@RestController
@RequestMapping("/ehr/timeline")
@RequiredArgsConstructor
public class TimelineCompanyStatController extends ApiController implements ToExcelHelper {

    @NonNull
    private final TimelineCompanyWebService timelineCompanyWebService;

    /**
     * <pre>
     * 전사 근무 현황 조회
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param pageParamModel 페이징 정보
     * @param companyQueryInfo 전사 근무 현황 파라미터
     * @return 회사의 전사 근무 현황
     */
    @GetMapping("/company/stats")
    public ResponseWrapper<TimelineCompanyStatsModel> getDeptTimelineStats(GoClientInfo goClientInfo,
                                                                           @PageParamDefault(direction = "desc", property = "name", offset = 20, page = 0) PageParamModel pageParamModel,
                                                                           @Validated @ModelAttribute TimelineCompanyQueryInfo companyQueryInfo) {

        // Paging defaults to name descending, page 0, offset 20 unless the request overrides them.
        return buildResponse(timelineCompanyWebService.getCompanyTimeline(pageParamModel, goClientInfo, companyQueryInfo));
    }

    /**
     * <pre>
     * 전사 근무 현황 엑셀 export
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param res HttpServletResponse
     * @param pageParamModel 페이징 정보
     * @param companyQueryInfo 전사 근무 현황 파라미터
     * @param downloadTokenId 다운로드 토큰 쿠키에 담을 값
     */
    @GetMapping(value = "/company/stats/excel", produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public void getDeptTimelineStatsToExcel(GoClientInfo goClientInfo,
                                            HttpServletResponse res,
                                            @PageParamDefault(direction = "desc", property = "name") PageParamModel pageParamModel,
                                            @Validated @ModelAttribute TimelineCompanyQueryInfo companyQueryInfo,
                                            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // The download token cookie must be added before the workbook is written. Once writeFile
        // starts filling the response, it may be committed and a later cookie would be lost.
        // downloadTokenId is optional and reaches WebUtil as null when absent.
        WebUtil.addDownloadTokenInCookie(res, downloadTokenId);

        // The export's paging default sets only sort direction and property. Offset and page fall
        // back to the annotation's own defaults, unlike the on-screen list.
        DaouWorkBook workBook = timelineCompanyWebService.getCompanyTimelineWorkBook(pageParamModel, goClientInfo, companyQueryInfo);

        // The workbook writes straight into the servlet response. The method returns void, so
        // Spring adds no body of its own.
        workBook.writeFile(res);

    }

    /**
     * <pre>
     * 근무 현황 대시보드 요약 정보 조회
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param dashboardQueryInfo 대시보드 조회 파라미터
     * @return 대시보드 요약 정보
     */
    @GetMapping("/company/dashboard/summary")
    public TimelineDashboardSummary getDashboardStat(GoClientInfo goClientInfo,
                                                     @Validated @ModelAttribute TimelineDashboardQueryInfo dashboardQueryInfo) {
        // The summary model is returned bare, not wrapped by buildResponse. Clients of this
        // endpoint get a different response shape from its neighbours.
        return timelineCompanyWebService.getDashboardSummary(goClientInfo, dashboardQueryInfo);
    }

    /**
     * <pre>
     * 근무 현황 대시보드의 경고 상태 리스트 조회
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param dashboardQueryInfo 대시보드 조회 파라미터
     * @param pageParamModel 페이징 정보
     * @return 근무 현황 대시보드의 경고 상태 리스트
     */
    @GetMapping("/company/dashboard/list")
    public ResponseWrapper<PageModel<TimelineWarningModel>> getDashboardList(GoClientInfo goClientInfo,
                                                                             @Validated @ModelAttribute TimelineDashboardQueryInfo dashboardQueryInfo,
                                                                             @PageParamDefault(direction = "desc", property = "workingDay", offset = 10) PageParamModel pageParamModel) {
        // The list defaults to workingDay descending with offset 10.
        return buildResponse(timelineCompanyWebService.getDashboardList(goClientInfo, dashboardQueryInfo, pageParamModel));
    }

    /**
     * <pre>
     * 근무 현황 대시보드 표 엑셀 export
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param dashboardQueryInfo 대시보드 조회 파라미터
     * @param pageParamModel 페이징 정보
     * @param res HttpServletResponse
     */
    @GetMapping("/company/dashboard/excel")
    public void downloadDashboard(GoClientInfo goClientInfo,
                                  @Validated @ModelAttribute TimelineDashboardQueryInfo dashboardQueryInfo,
                                  @PageParamDefault(direction = "desc", property = "workingDay") PageParamModel pageParamModel,
                                  HttpServletResponse res) {

        // Unlike the company stats export, no download token cookie is set before writing this
        // workbook.
        DaouWorkBook workBook = timelineCompanyWebService.getDashboardWorkBook(goClientInfo, dashboardQueryInfo, pageParamModel);

        workBook.writeFile(res);

    }

    /**
     * <pre>
     * 전사 근무 상태 동기화
     * </pre>
     *
     * @param goClientInfo GoClientInfo
     * @param companyQueryInfo 전사 근무 현황 파라미터
     */
    @PostMapping("/company/sync")
    public void syncCompanyTimeline(GoClientInfo goClientInfo,
                                    @RequestBody TimelineCompanyQueryInfo companyQueryInfo) {

        // The query info comes from a JSON body rather than query parameters. The void return
        // leaves no response wrapper.
        timelineCompanyWebService.syncTimeline(goClientInfo, companyQueryInfo);
    }


}
