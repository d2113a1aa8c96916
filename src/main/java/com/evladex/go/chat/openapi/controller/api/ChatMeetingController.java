/*
 * Exposes one GET endpoint that hands the caller's token query parameter to
 * MeetingService.validateToken and returns its map result, wrapped by the inherited buildResponse
 * helper.
 */
package com.evladex.go.chat.openapi.controller.api;

import com.evladex.go.core.controller.api.OpenApiController;
import com.evladex.go.core.service.MeetingService;
import com.evladex.go.openapi.model.Response;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor
public class ChatMeetingController extends OpenApiController {

    private final MeetingService meetingService;

    @GetMapping("/meeting/token/validation")
    public Response<Map> validateToken(@RequestParam("token") String token) {
        // A request without the token parameter is rejected by Spring before this runs, because
        // @RequestParam is required by default.
        return buildResponse(meetingService.validateToken(token));
    }
}
