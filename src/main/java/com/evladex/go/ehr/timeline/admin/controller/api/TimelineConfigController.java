/*
 * Registers the inherited BaseTimelineConfigController endpoints as a Spring REST controller and
 * adds none of its own.
 */
package com.evladex.go.ehr.timeline.admin.controller.api;

import com.evladex.go.ehr.timeline.controller.api.BaseTimelineConfigController;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class TimelineConfigController extends BaseTimelineConfigController {
}
