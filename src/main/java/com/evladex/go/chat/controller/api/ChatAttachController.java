/*
 * User-facing chat endpoints for browsing attachments by extension type and forwarding encrypted
 * attachment references to other chats. The search handler resolves an acting user from the
 * session user and an optional integrated user, then pages through the history service. Both
 * forward handlers pass the session user, the optional integrated user and a resource string to
 * the chat web service. The target is either a set of members with a room type or one existing
 * room, which is why the service call is overloaded.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.RoomType;
import com.evladex.go.chat.domain.model.ChatMessageSearchModel;
import com.evladex.go.chat.service.ChatHistoryWebService;
import com.evladex.go.chat.service.ChatWebService;
import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.UserIntegrationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ChatAttachController extends ApiController{

	@Autowired
	private ChatHistoryWebService chatHistoryWebService;
	@Autowired
	private ChatWebService chatWebService;
	@Autowired
	private UserIntegrationService userIntegrationService;


    /**
	 * 첨부파일 검색 및 모아보기 기능
	 * @param keyword 파일 이름, 또는 이름 일부 텍스트
	 * @return PageModel<ChatMessageSearchModel>
	 */
	@SuppressWarnings("deprecation")
	@RequestMapping(value = "/chat/attach/{extensionType}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ChatMessageSearchModel>> searchChatMessageAttaches(@PathVariable("extensionType") String extensionType,
			@PageParamDefault(page = 0, offset = 100, direction = "desc", property = "createdAt") PageParamModel pageModel,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(required = false) Long userSeq) {

        // The integration service picks the acting user from the session user and the optional
        // userSeq, and the search then runs as that user.
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
        // When the request omits paging, the defaults are page 0, 100 items, sorted by createdAt
        // in descending order. The keyword may be null, which leaves the filter to the service.
        PageModel<ChatMessageSearchModel> chatMessageAttachList = chatHistoryWebService.searchChatMessageAttaches(userId, extensionType, pageModel.getPage(), pageModel.getOffset(), pageModel.getProperty(), pageModel.getDirection(), keyword);
		return buildResponse(chatMessageAttachList);
	}

	@RequestMapping(value = "/chat/forward/attaches", method = RequestMethod.POST)
	@ResponseBody
	public Response chatForwardAttaches(@RequestParam("memberSeq") Long[] memberIdArray,
			@RequestParam("cryptAttachText") String[] cryptAttachTextArray,
			@RequestParam(value = "roomType", required = false, defaultValue = "group") String roomTypeStr,
			@RequestParam(value = "userSeq", required = false) Long integratedUserId,
			@RequestParam(value = "resource", required = false) String resource
	) {
		// roomType defaults to "group", and RoomType.getByValue maps the string to the enum before
		// forwarding.
		RoomType roomType = RoomType.getByValue(roomTypeStr);
		// memberSeq and cryptAttachText arrive as repeated request parameters bound to arrays. The
		// encrypted attachment strings are handed over exactly as received.
		chatWebService.forwardAttachesToRoom(getSessionUserId(), integratedUserId, resource, roomType, memberIdArray, cryptAttachTextArray);

		return buildOkResponse();
	}

	@RequestMapping(value = "/chat/forward/attaches/room", method = RequestMethod.POST)
	@ResponseBody
	public Response chatForwardAttachesForRoom(@RequestParam("roomSeq") Long roomSeq,
			@RequestParam("cryptAttachText") String[] cryptAttachTextArray,
			@RequestParam(value = "userSeq", required = false) Long integratedUserId,
			@RequestParam(value = "resource", required = false) String resource
	) {
		// This overload targets an existing room by roomSeq, so it needs no member list or room
		// type.
		chatWebService.forwardAttachesToRoom(getSessionUserId(), integratedUserId, resource, roomSeq, cryptAttachTextArray);

		return buildOkResponse();
	}
}
