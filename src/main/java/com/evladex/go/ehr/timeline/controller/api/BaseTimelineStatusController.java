/*
 * Returns the timeline statuses in use for the session company. The class is not annotated as a
 * controller, so the endpoint is served through a subclass such as TimelineStatusController.
 */
package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.timeline.model.TimelineStatusModel;
import com.evladex.go.ehr.timeline.service.web.TimelineStatusWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * <pre>
 * 근무 상태 조회 컨트롤러
 * </pre>
 */
public class BaseTimelineStatusController extends ApiController {

    @Autowired
    private TimelineStatusWebService timelineStatusWebService;

    /**
     * <pre>
     * 사용중인 상태값만 리턴
     * </pre>
     */
    @GetMapping("/timeline/status")
    public ResponseWrapper<List<TimelineStatusModel>> getTimelineStatusList() {

        // The service does the filtering to in-use statuses; the handler passes only the session
        // company id.
        List<TimelineStatusModel> result = timelineStatusWebService.getTimelineStatusesUseOnly(getSessionCompanyId());

        return buildResponse(result);
    }
}
