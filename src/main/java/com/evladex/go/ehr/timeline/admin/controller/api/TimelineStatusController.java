/*
 * Provides admin endpoints to read, create, update and list timeline statuses on top of
 * BaseTimelineStatusController, all through TimelineStatusWebService. Create, update and list take
 * the company from the session. Single reads go by id only.
 */
package com.evladex.go.ehr.timeline.admin.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.timeline.controller.api.BaseTimelineStatusController;
import com.evladex.go.ehr.timeline.model.TimelineStatusModel;
import com.evladex.go.ehr.timeline.service.web.TimelineStatusWebService;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class TimelineStatusController extends BaseTimelineStatusController {

    @NonNull
    private final TimelineStatusWebService timelineStatusWebService;

    @GetMapping(value = "/timeline/status/{id}")
    public ResponseWrapper<TimelineStatusModel> getTimelineStatus(@PathVariable long id) {
        // The lookup uses only the path id, with no session company id passed.
        return buildResponse(timelineStatusWebService.getTimelineStatus(id));
    }

    @PostMapping(value = "/timeline/status")
    public Response saveTimelineStatus(@RequestBody TimelineStatusModel model) {
        // Only an ok response is returned, so the client does not get the saved model or its new
        // id back.
        timelineStatusWebService.saveTimelineStatus(getSessionCompanyId(), model);
        return buildOkResponse();
    }

    @PutMapping(value = "/timeline/status/{id}")
    public Response updateTimelineStatus(@PathVariable long id, @RequestBody TimelineStatusModel model) {
        // The path id replaces any id in the body, so the update always targets the resource in
        // the URL.
        model.setId(id);
        timelineStatusWebService.updateTimelineStatus(getSessionCompanyId(), model);
        return buildOkResponse();
    }

    @GetMapping(value = "/timeline/status/all")
    public ResponseWrapper<List<TimelineStatusModel>> getAllTimelineStatusList() {
        // The whole list for the session's company is returned in one response, with no paging
        // parameters.
        return buildResponse(timelineStatusWebService.getTimelineStatuses(getSessionCompanyId()));
    }
}
