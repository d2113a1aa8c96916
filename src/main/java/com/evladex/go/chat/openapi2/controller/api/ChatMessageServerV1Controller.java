/*
 * Under the /server path, the pubsub text and file sends name the sender with an accountId query
 * parameter rather than an OAuth token user. Both endpoints delegate to ChatMessageOpenApiService
 * and return the inherited OK response once the service call returns.
 */
package com.evladex.go.chat.openapi2.controller.api;

import com.evladex.go.chat.openapi2.model.ChatGroupMessageV1Model;
import com.evladex.go.chat.openapi2.model.ChatGroupV1Model;
import com.evladex.go.chat.openapi2.service.ChatMessageOpenApiService;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "02.채팅 - 서버용 공지톡 전송 API")
@RestController
@RequiredArgsConstructor
public class ChatMessageServerV1Controller extends OpenApi2V1Controller {

    private final ChatMessageOpenApiService chatMessageOpenApiService;

    @PostMapping("/server/chat/message/pubsub")
    @ApiOperation(value = "공지톡 메시지 전송", notes = "공지톡으로 일반 텍스트 메시지를 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendPubsubMessage(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId
                                     , @RequestBody ChatGroupMessageV1Model model) {
        // The text payload is read as JSON into ChatGroupMessageV1Model; if the service throws,
        // the exception propagates and no OK response is built.
        chatMessageOpenApiService.sendChatPubsubMessage(accountId, model);
        return buildOkResponse();
    }

    @PostMapping("/server/chat/file/pubsub")
    @ApiOperation(value = "공지톡 파일 전송", notes = "공지톡으로 파일을 전송합니다.\n\n "
      + "대화상대 중 유효하지 않은 사용자가 있는경우 전송을 할 수 없습니다.")
    public Response sendPubsubFile(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId
                                  , @ModelAttribute ChatGroupV1Model model
                                  , @ApiParam("전송할 파일") @RequestPart MultipartFile file) {
        // This request carries no company id, so null is passed where the token-based pubsub file
        // endpoint passes the token user's company id.
        chatMessageOpenApiService.sendChatPubsubFile(accountId, null, model, file);
        return buildOkResponse();
    }

}
