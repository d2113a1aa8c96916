package com.evladex.go.ehr.timeline.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AuthModel;
import com.evladex.go.ehr.timeline.model.request.TimelineUserQueryInfo;
import com.evladex.go.ehr.timeline.service.web.TimelineWebAuthService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * Timeline 권한 처리 컨트롤러
 * </pre>
 */
@RestController
@RequestMapping("/ehr/timeline")
@RequiredArgsConstructor
public class TimelineAuthController extends ApiController {

    private final TimelineWebAuthService timelineWebAuthService;

    /**
     * <pre>
     * Timeline 권한 조회
     * 조회 대상 사용자와 세션 사용자를 기준으로 권한 계산
     * </pre>
     *
     * @param timelineUserQueryInfo 조회 대상 사용자 정보
     * @return 계산된 권한 정보 AuthModel
     */
    @GetMapping("/auth")
    public ResponseWrapper<AuthModel> getAuth(@ModelAttribute TimelineUserQueryInfo timelineUserQueryInfo) {
        // Argument order matters: the queried user's id comes first and the session user second.
        // Swapping them would compute permissions for the reversed pair.
        return buildResponse(timelineWebAuthService.getAuth(timelineUserQueryInfo.getUserId(), getSessionUserId()));
    }
}
