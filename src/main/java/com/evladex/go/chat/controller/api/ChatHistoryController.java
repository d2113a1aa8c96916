/*
 * Serves the chat history endpoints: buddy lists and buddy search, message and attachment history
 * for buddy rooms, group rooms and pubsubs, pubsub circle messages, and removal of histories.
 * Every handler first turns the session user and the optional userSeq parameter into an acting
 * user id through UserIntegrationService. It then delegates to ChatHistoryWebService or
 * ChatRoomService and wraps the result with the inherited buildResponse. Fourteen handlers log any
 * exception and rethrow it as InternalServerErrorException. The two circle-message-by-id handlers
 * and the pubsub delete handler let exceptions propagate as thrown.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatBuddyModel;
import com.evladex.go.chat.domain.model.ChatMessageHistoryModel;
import com.evladex.go.chat.domain.model.ChatPubsubCircleMessageHistoryModel;
import com.evladex.go.chat.domain.model.ChatPubsubCircleMessageModel;
import com.evladex.go.chat.domain.model.ChatRoomModel;
import com.evladex.go.chat.service.ChatHistoryWebService;
import com.evladex.go.chat.service.ChatRoomService;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.UserIntegrationService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ChatHistoryController extends ApiController {
	private static final Logger logger = LoggerFactory.getLogger(ChatHistoryController.class);
	
	@Autowired
	private ChatHistoryWebService chatHistoryService;
	@Autowired
	private ChatRoomService chatRoomService;
	@Autowired
	private UserIntegrationService userIntegrationService;
	
	/**
	 * Returns one page of the acting user's chat buddies. page and offset go to getChatBuddies
	 * unchanged, so a request with neither parameter becomes getChatBuddies(userId, 0, 10).
	 */
	@RequestMapping(value = "/chat/buddies", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatBuddyModel>> getChatBuddies(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, defaultValue = "10") int offset,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			// userSeq is optional; when it is absent it reaches getActingUserId as null, and that
			// service decides from it and the session user id whose buddies are read.
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			PageModel<ChatBuddyModel> chatBuddies = chatHistoryService.getChatBuddies(userId, page, offset);
			
			// The PageModel goes to the inherited buildResponse overload that produces the
			// List-typed wrapper declared by this method.
			return buildResponse(chatBuddies);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getChatBuddies Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}

	/**
	 * Same parameters and defaults as /chat/buddies, but the page is read through
	 * getChatBuddiesWithPin instead of getChatBuddies.
	 */
	@RequestMapping(value = "/chat/new/buddies", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatBuddyModel>> getNewChatBuddies(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, defaultValue = "10") int offset,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			PageModel<ChatBuddyModel> chatBuddies = chatHistoryService.getChatBuddiesWithPin(userId, page, offset);
			
			return buildResponse(chatBuddies);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getChatBuddies Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}


	/**
	 * keyword is optional and may reach searchChatBuddies as null. The service takes page, offset
	 * and then keyword, which is a different order from the request parameters, so keep that in
	 * mind when changing either side.
	 */
	@RequestMapping(value = "/chat/buddies/search", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatBuddyModel>> searchChatBuddies(
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, defaultValue = "10") int offset,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			PageModel<ChatBuddyModel> chatBuddies = chatHistoryService.searchChatBuddies(userId, page, offset, keyword);
			
			return buildResponse(chatBuddies);
		} catch (Exception e) {
			logger.error("ChatHistoryController.searchChatBuddies Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Reads recent messages with a buddy by first resolving the room for the (acting user,
	 * buddySeq) pair. size defaults to 5 and criteriaMessageId may be null.
	 */
	@RequestMapping(value = "/chat/buddies/{buddySeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getBuddyMessageHistories(
			@PathVariable Long buddySeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			// The room lookup must come first because both later calls are keyed on
			// room.getRoomSeq(), not on the buddySeq from the path.
			ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
			
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestRoomMessages(userId, room.getRoomSeq(), criteriaMessageId, size);
			// Room-level info is fetched in a separate call and sent next to the message list
			// through the two-argument buildResponse.
			Map<String, Object> roomChatInfo = chatHistoryService.getRoomChatInfo(userId, room.getRoomSeq());
			
			return buildResponse(messageHistories, roomChatInfo);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getBuddyMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Attachment history for a buddy, resolved to a room the same way as the message endpoint.
	 * attachType defaults to the literal "all" and is passed through as given. Only the list is
	 * returned, without the room info map that the message endpoint adds.
	 */
	@RequestMapping(value = "/chat/buddies/attaches/{buddySeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getBuddyAttachesHistories(
			@PathVariable Long buddySeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq,
			@RequestParam(required = false, defaultValue = "all") String attachType) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
			
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestRoomAttaches(userId, room.getRoomSeq(), criteriaMessageId, size, attachType);
			
			return buildResponse(messageHistories);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getBuddyAttachesHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Searches one room's messages. roomSeq and the optional roomType are used to look the room
	 * up. The service then receives the room's own seq and type rather than the raw request
	 * values. Paging defaults to page 0 and offset 5.
	 */
	@RequestMapping(value = "/chat/{roomSeq}/search", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getSearchHistory(
			@PathVariable Long roomSeq,
			@RequestParam(required = false) String roomType,
	        @RequestParam(required = false) String messageType,
			@RequestParam(required = false) String keyword,	
			@RequestParam(required = false) Long sendUserSeq,
			@RequestParam(required = false) Date fromDate,
			@RequestParam(required = false) Date toDate,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, defaultValue = "5") int offset,
			@RequestParam(required = false) Long userSeq) {

		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			ChatRoomModel room = chatRoomService.getRoomInfoByRoomSeqAndRoomType(userId, roomSeq, roomType);
			// fromDate and toDate are optional and go last, after page and offset, so with neither
			// given both reach getSearchHistory as null.
			PageModel<ChatMessageHistoryModel> messageHistories = 
					chatHistoryService.getSearchHistory(userId, room.getRoomSeq(), room.getRoomType(), messageType, keyword, sendUserSeq, page, offset, fromDate, toDate);
			
			return buildResponse(messageHistories);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getSearchHistory Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Fetches messages around a criteria message. arrow defaults to "center" and size to 10, and
	 * both go to getRangeChatMessages together with the resolved room's type and seq.
	 */
	@RequestMapping(value = "/chat/{roomSeq}/range", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getChatMessageHistoriesRange(
			@PathVariable Long roomSeq,
			@RequestParam(required = false) String roomType,
			@RequestParam(required = false, defaultValue = "center") String arrow,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "10") int size,
			@RequestParam(required = false) Long userSeq) {

		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			ChatRoomModel room = chatRoomService.getRoomInfoByRoomSeqAndRoomType(userId, roomSeq, roomType);
			
			List<ChatMessageHistoryModel> messageHistories = 
					chatHistoryService.getRangeChatMessages(userId, room.getRoomType(), arrow, room.getRoomSeq(), criteriaMessageId, size);
			// Room info here is keyed by the roomSeq path value, while the range call above uses
			// room.getRoomSeq().
			Map<String, Object> roomChatInfo = chatHistoryService.getRoomChatInfo(userId, roomSeq);
			
			return buildResponse(messageHistories, roomChatInfo);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getChatMessageHistoriesRange Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Group-room version of the buddy history endpoint. roomSeq from the path is used directly
	 * with no room lookup; otherwise the defaults and response shape are the same.
	 */
	@RequestMapping(value = "/chat/rooms/{roomSeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getRoomMessageHistories(
			@PathVariable Long roomSeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestRoomMessages(userId, roomSeq, criteriaMessageId, size);
			Map<String, Object> roomChatInfo = chatHistoryService.getRoomChatInfo(userId, roomSeq);
			
			return buildResponse(messageHistories, roomChatInfo);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getRoomMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Attachments for a group room by roomSeq, with the same defaults ("all", size 5) as the buddy
	 * attachment endpoint and no room lookup.
	 */
	@RequestMapping(value = "/chat/rooms/attaches/{roomSeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getRoomAttachesHistories(
			@PathVariable Long roomSeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq,
			@RequestParam(required = false, defaultValue = "all") String attachType) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestRoomAttaches(userId, roomSeq, criteriaMessageId, size, attachType);
			
			return buildResponse(messageHistories);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getRoomAttachesHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Pubsub history by pubsubSeq. The response pairs the list with getPubsubChatInfo instead of
	 * room info.
	 */
	@RequestMapping(value = "/chat/pubsubs/{pubsubSeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getPubsubMessageHistories(
			@PathVariable Long pubsubSeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestPubsubMessages(userId, pubsubSeq, criteriaMessageId, size);
			Map<String, Object> pubsubChatInfo = chatHistoryService.getPubsubChatInfo(userId, pubsubSeq);
			
			return buildResponse(messageHistories, pubsubChatInfo);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getPubsubMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Pubsub attachments, with the same criteria, size and attachType defaults as the room and
	 * buddy attachment endpoints.
	 */
	@RequestMapping(value = "/chat/pubsubs/attaches/{pubsubSeq}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ChatMessageHistoryModel>> getPubsubAttachesHistories(
			@PathVariable Long pubsubSeq,
			@RequestParam(required = false) Long criteriaMessageId,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq,
			@RequestParam(required = false, defaultValue = "all") String attachType) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			List<ChatMessageHistoryModel> messageHistories = chatHistoryService.getLatestPubsubAttaches(userId, pubsubSeq, criteriaMessageId, size, attachType);
			
			return buildResponse(messageHistories);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getPubsubAttachesHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Unlike the buddy list endpoints, the declared payload is the PageModel itself rather than a
	 * List. page defaults to 0 and size to 5.
	 */
	@RequestMapping(value = "/chat/pubsubs/circle", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ChatPubsubCircleMessageHistoryModel>> getPubsubCircleMessageHistories(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, defaultValue = "5") int size,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			PageModel<ChatPubsubCircleMessageHistoryModel> messageHistories = 
					chatHistoryService.getLatestPubsubCircleMessages(userId, page, size);
			
			return buildResponse(messageHistories);
		} catch (Exception e) {
			logger.error("ChatHistoryController.getPubsubCircleMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Reads a single circle message by id. There is no try/catch here, so an exception from the
	 * acting-user lookup or the service reaches Spring's exception handling unwrapped.
	 */
	@RequestMapping(value = "/chat/pubsubs/circle/{messageId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ChatPubsubCircleMessageModel> getPubsubCircleMessage(
			@PathVariable Long messageId,
			@RequestParam(required = false) Long userSeq) {
		
		Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
		ChatPubsubCircleMessageModel message = chatHistoryService.getPubsubCircleMessage(userId, messageId);
		
		return buildResponse(message);
	}
	
	/**
	 * Shares its path with the GET above and is told apart only by the HTTP method. On return it
	 * sends the generic success Response with no payload, and exceptions propagate unwrapped.
	 */
	@RequestMapping(value = "/chat/pubsubs/circle/{messageId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removePubsubCircleMessage(
			@PathVariable Long messageId,
			@RequestParam(required = false) Long userSeq) {
		
		Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
		chatHistoryService.removePubsubCircleMessage(userId, messageId);
		
		return Response.createSuccessResponse();
	}
	
	/**
	 * Deleting a buddy history resolves the room for the pair exactly as the GET does, then calls
	 * leaveRoom. Note the argument order: leaveRoom takes (roomSeq, userId), the reverse of the
	 * lookup's (userId, buddySeq).
	 */
	@RequestMapping(value = "/chat/buddies/{buddySeq}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeBuddyMessageHistories(
			@PathVariable Long buddySeq,
			@RequestParam(required = false) Long userSeq) {
		
		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
			chatRoomService.leaveRoom(room.getRoomSeq(), userId);
		
			return Response.createSuccessResponse();
		} catch (Exception e) {
			logger.error("ChatHistoryController.removeBuddyMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * For group rooms, a single call to leaveRoomAndExpungeMessages is used instead of leaveRoom.
	 * It takes roomSeq first and needs no prior room lookup.
	 */
	@RequestMapping(value = "/chat/rooms/{roomSeq}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeRoomMessageHistories(
			@PathVariable Long roomSeq,
			@RequestParam(required = false) Long userSeq) {

		try {
			Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
			chatRoomService.leaveRoomAndExpungeMessages(roomSeq, userId);
			
			return Response.createSuccessResponse();
		} catch (Exception e) {
			logger.error("ChatHistoryController.removeRoomMessageHistories Exception :", e);
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Pubsub history removal goes through ChatHistoryWebService, not ChatRoomService. Like the
	 * circle-message handlers, it lets exceptions propagate unwrapped.
	 */
	@RequestMapping(value = "/chat/pubsubs/{pubsubSeq}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removePubsubMessageHistories(
			@PathVariable Long pubsubSeq,
			@RequestParam(required = false) Long userSeq) {

		Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
		chatHistoryService.removePubsubMessageHistories(userId, pubsubSeq);
		
		return Response.createSuccessResponse();
	}
}
