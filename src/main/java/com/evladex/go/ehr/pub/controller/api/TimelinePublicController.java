/*
 * Serves an unauthenticated-style check of whether the current moment is working time for the user
 * described by the query parameters. The answer is carried by the response kind, ok or not-ok, and
 * not by a body field. TimelineWorkingTimeService makes the decision.
 */
package com.evladex.go.ehr.pub.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.ehr.timeline.model.TimelinePubUserInfo;
import com.evladex.go.ehr.timeline.service.config.TimelineWorkingTimeService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class TimelinePublicController extends ApiController {

    @NonNull
    private final TimelineWorkingTimeService timelineWorkingTimeService;

    @GetMapping(value = "/ehr/timeline/check/workingtime")
    public Response checkNowWorkingTime(@Validated @ModelAttribute TimelinePubUserInfo pubUserInfo) {
        // @Validated runs bean validation on the bound parameters first, so invalid input is
        // rejected before the service runs.
        return timelineWorkingTimeService.isWorkingTime(pubUserInfo) ? buildOkResponse() : buildNOkResponse();
    }
}
