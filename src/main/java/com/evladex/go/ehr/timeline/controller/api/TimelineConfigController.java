package com.evladex.go.ehr.timeline.controller.api;

import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * Timeline 관련 설정 처리 컨트롤러
 * </pre>
 */
@RestController
public class TimelineConfigController extends BaseTimelineConfigController {

}
