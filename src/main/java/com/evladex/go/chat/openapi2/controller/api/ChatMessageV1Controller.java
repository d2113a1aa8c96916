/*
 * Token-authenticated chat send endpoints cover four targets: a single chat (self or one-to-one),
 * a group, an existing room by id, and pubsub. Each target has a text variant and a file variant.
 * Every method takes the sender id from the injected TokenUser and forwards to
 * ChatMessageOpenApiService. It returns the inherited OK response only after the service call
 * returns without throwing.
 */
package com.evladex.go.chat.openapi2.controller.api;

import com.evladex.go.chat.openapi2.model.ChatGroupMessageV1Model;
import com.evladex.go.chat.openapi2.model.ChatGroupV1Model;
import com.evladex.go.chat.openapi2.model.ChatSingleMessageV1Model;
import com.evladex.go.chat.openapi2.model.ChatSingleV1Model;
import com.evladex.go.chat.openapi2.service.ChatMessageOpenApiService;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "02.채팅 - 대화 전송 API")
@RestController
@RequiredArgsConstructor
public class ChatMessageV1Controller extends OpenApi2V1Controller {

    /**
     * All eight endpoints share this service, and the controller holds no other state.
     */
    private final ChatMessageOpenApiService chatMessageOpenApiService;

    @PostMapping("/chat/message/single")
    @ApiOperation(value = "나와의 대화 또는 1:1대화 메시지 전송", notes = "나와의 대화 또는 1:1대화로 일반 텍스트 메시지를 전송합니다.\n\n "
      + "대화상대가 유효하지 않은 사용자인 경우 전송을 할 수 없습니다.")
    public Response sendSingleMessage(@ApiIgnore TokenUser tokenUser
                                    , @RequestBody ChatSingleMessageV1Model model) {
        // TokenUser is resolved per request outside this class, and @ApiIgnore hides it from the
        // Swagger docs. The model arrives as a JSON body.
        chatMessageOpenApiService.sendChatSingleMessage(tokenUser.getId(), model);
        return buildOkResponse();
    }

    @PostMapping("/chat/file/single")
    @ApiOperation(value = "나와의 대화 또는 1:1대화 파일 전송", notes = "나와의 대화 또는 1:1대화로 파일을 전송합니다.\n\n "
      + "대화상대가 유효하지 않은 사용자인 경우 전송을 할 수 없습니다.")
    public Response sendSingleFile(@ApiIgnore TokenUser tokenUser
                                  , @ModelAttribute ChatSingleV1Model model
                                  , @ApiParam("전송할 파일") @RequestPart MultipartFile file) {
        // File sends also pass the caller's company id, which the text sends never do. The model
        // binds from form fields and the file from a multipart part, so the request must be
        // multipart/form-data.
        chatMessageOpenApiService.sendChatSingleFile(tokenUser.getId(), tokenUser.getCompanyId(), model, file);
        return buildOkResponse();
    }

    @PostMapping("/chat/message/group")
    @ApiOperation(value = "그룹대화 메시지 전송", notes = "그룹대화방을 생성하여 일반 텍스트 메시지를 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendGroupMessage(@ApiIgnore TokenUser tokenUser
                                    , @RequestBody ChatGroupMessageV1Model model) {
        // This call takes ChatGroupMessageV1Model, the same model as the pubsub text send below,
        // but it is routed to a different service method.
        chatMessageOpenApiService.sendChatGroupMessage(tokenUser.getId(), model);
        return buildOkResponse();
    }

    @PostMapping("/chat/file/group")
    @ApiOperation(value = "그룹대화 파일 전송", notes = "그룹대화방을 생성하여 파일을 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendGroupFile(@ApiIgnore TokenUser tokenUser
                                 , @ModelAttribute ChatGroupV1Model model
                                 , @ApiParam("전송할 파일") @RequestPart MultipartFile file) {
        // The group file send uses the same multipart binding as the single file send.
        chatMessageOpenApiService.sendChatGroupFile(tokenUser.getId(), tokenUser.getCompanyId(), model, file);
        return buildOkResponse();
    }

    @PostMapping("/chat/message/room/{roomId}")
    @ApiOperation(value = "대화방에 메시지 전송", notes = "대화방에 일반 텍스트 메시지를 전송합니다.")
    public Response sendRoomMessage(@ApiIgnore TokenUser tokenUser
                                   , @ApiParam("대화방 아이디") @PathVariable Long roomId
                                   , @ApiParam("대화 내용") @RequestParam String message) {
        // Unlike the other text sends, the room id comes from the path and the text from a plain
        // request parameter rather than a JSON body. A request without the message parameter is
        // rejected before the service runs.
        chatMessageOpenApiService.sendChatRoomMessage(tokenUser.getId(), roomId, message);
        return buildOkResponse();
    }

    @PostMapping("/chat/file/room/{roomId}")
    @ApiOperation(value = "대화방에 파일 전송", notes = "대화방에 파일을 전송합니다.")
    public Response sendRoomFile(@ApiIgnore TokenUser tokenUser
                                  , @ApiParam("대화방 아이디") @PathVariable Long roomId
                                  , @ApiParam("전송할 파일") @RequestPart MultipartFile file) {
        // Only the path's room id identifies the target here, so no model is bound alongside the
        // file.
        chatMessageOpenApiService.sendChatRoomFile(tokenUser.getId(), tokenUser.getCompanyId(), roomId, file);
        return buildOkResponse();
    }

    @PostMapping("/chat/message/pubsub")
    @ApiOperation(value = "공지톡 메시지 전송", notes = "공지톡으로 일반 텍스트 메시지를 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendPubsubMessage(@ApiIgnore TokenUser tokenUser
                                     , @RequestBody ChatGroupMessageV1Model model) {
        // This uses the same service method as the /server pubsub endpoint, but here the sender is
        // the token user instead of an accountId parameter.
        chatMessageOpenApiService.sendChatPubsubMessage(tokenUser.getId(), model);
        return buildOkResponse();
    }

    @PostMapping("/chat/file/pubsub")
    @ApiOperation(value = "공지톡 파일 전송", notes = "공지톡으로 파일을 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendPubsubFile(@ApiIgnore TokenUser tokenUser
                                  , @ModelAttribute ChatGroupV1Model model
                                  , @ApiParam("전송할 파일") @RequestPart MultipartFile file) {
        // This passes the token user's company id, where the /server counterpart passes null.
        chatMessageOpenApiService.sendChatPubsubFile(tokenUser.getId(), tokenUser.getCompanyId(), model, file);
        return buildOkResponse();
    }

}
