/*
 * Serves the company-wide extended timeline settings of the session company inside a response
 * wrapper. The class itself carries no controller annotation; TimelineConfigController registers
 * it as a REST controller, and @ResponseBody on the handler writes the return value as the body.
 */
package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.timeline.model.TimelineExtensiveConfigModel;
import com.evladex.go.ehr.timeline.service.config.TimelineConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <pre>
 * Timeline 관련 설정 처리 컨트롤러
 * </pre>
 */
public class BaseTimelineConfigController extends ApiController {

    @Autowired
    private TimelineConfigService timelineConfigService;

    /**
     * <pre>
     * Timeline 회사별 설정 조회
     * </pre>
     *
     * @return 회사의 설정 항목을 포함한 결과
     */
    @RequestMapping(value = "/ehr/timeline/config/ext", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<TimelineExtensiveConfigModel> getTimelineExtensiveConfig() {

        // The handler reads no request parameters; the company id comes only from the session.
        TimelineExtensiveConfigModel configModel = timelineConfigService.getExtensiveConfigModel(getSessionCompanyId());

        return buildResponse(configModel);
    }

}
