/*
 * Returns one page of the token user's chat rooms. The page number and page size arrive as
 * optional query parameters and are packed into a Spring Data PageRequest. That request is passed,
 * with the caller's id, to ChatRoomOpenApiService, and its PageModel result is returned directly.
 */
package com.evladex.go.chat.openapi2.controller.api;

import com.evladex.go.chat.openapi2.model.ChatRoomV1Model;
import com.evladex.go.chat.openapi2.service.ChatRoomOpenApiService;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "02.채팅 - 대화방 API")
@RestController
@RequiredArgsConstructor
public class ChatRoomV1Controller extends OpenApi2V1Controller {

    private final ChatRoomOpenApiService chatRoomOpenApiService;

    @GetMapping("/chat/rooms")
    @ApiOperation(value = "대화방 목록 조회", notes = "사용자의 대화 목록을 조회합니다.\n\n "
      + "상단고정된 대화방을 기준으로 전달받은 페이지 정보에 맞춰 목록을 제공합니다.\n\n "
      + "겸직자로 참여한 대화방은 해당 목록에 포함되지 않습니다.")
    public PageModel<ChatRoomV1Model> getChatRooms(@ApiIgnore TokenUser tokenUser
                                                 , @ApiParam(value = "페이지", example = "0") @RequestParam(required = false, defaultValue = "0") int page
                                                 , @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(required = false, defaultValue = "20") int offset) {
        // offset is used as the page size, not a row offset: page=2, offset=20 selects rows 40
        // through 59. PageRequest throws IllegalArgumentException when page is below 0 or size is
        // below 1, so a negative page or offset=0 fails here.
        PageRequest pageRequest = new PageRequest(page, offset);

        return chatRoomOpenApiService.getChatRooms(tokenUser.getId(), pageRequest);
    }
}
