/*
 * Exposes one POST endpoint that hands the caller-supplied Zoom access token to
 * ChatZoomService.postMeetings and returns the resulting meeting model wrapped in a
 * ResponseWrapper.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatZoomMeetingModel;
import com.evladex.go.chat.service.ChatZoomService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChatZoomController extends ApiController {

    @Autowired
    private ChatZoomService chatZoomService;

    /**
     * Zoom 회의를 생성한다.
     * 
     * @param accessToken
     *            반환된 Access token
     * @return ChatZoomMeetingModel
     */
    @PostMapping("/zoom/meetings")
    public ResponseWrapper<ChatZoomMeetingModel> createMeetings(@RequestParam("accessToken") String accessToken) {

        ResponseWrapper<ChatZoomMeetingModel> result = new ResponseWrapper<>();
        ChatZoomMeetingModel chatZoomMeetingModel = chatZoomService.postMeetings(accessToken);

        // The result code is set to OK here; nothing is caught, so any exception thrown by
        // postMeetings propagates before this line and no wrapper is returned.
        result.setResult(ResponseCodeMessage.OK);
        result.setData(chatZoomMeetingModel);

        return result;
    }
}
