/*
 * Admin endpoint that removes the given users from every chat room they belong to. It turns the
 * service's not-a-member error into a bad-request error.
 */
package com.evladex.go.chat.admin.controller.api;

import com.evladex.go.chat.controller.api.BaseChatRoomController;
import com.evladex.go.chat.exception.NotRoomMemberException;
import com.evladex.go.chat.service.ChatRoomService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.IdsModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Through the shared chat room base controller, this class inherits the ApiController helpers.
 */
@Controller
public class ChatRoomController extends BaseChatRoomController {
    @Autowired
    private ChatRoomService chatRoomService;

    /**
     * 지정한 유저들을 모든 채팅방 멤버에서 제거합니다.
     * @param userIds leaveRoom을 수행하고자 하는 유저의 USERSEQ
     */
    @RequestMapping(value = "/chat/members/users/free", method = RequestMethod.DELETE)
    @ResponseBody
    public Response leaveRoom(@RequestBody IdsModel userIds) {
        try {
            // The whole id list goes to the service in one call, and the handler does not check it
            // for null or empty first.
            chatRoomService.leaveAllRooms(userIds.getIds());
            return Response.createSuccessResponse();
        } catch (NotRoomMemberException e){
            // Only NotRoomMemberException is translated, with the UNAVAILABLE_MEMBER key and the
            // original kept as the cause. Any other exception passes through unchanged.
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }
}
