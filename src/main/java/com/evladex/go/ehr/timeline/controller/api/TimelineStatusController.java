/*
 * Registers the inherited status endpoint as a REST controller bean.
 */
package com.evladex.go.ehr.timeline.controller.api;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class TimelineStatusController extends BaseTimelineStatusController {
}
