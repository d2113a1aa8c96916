/*
 * Sends chat text or files through the OpenAPI in a requester's name. Each public method first
 * resolves the target rooms (a one-to-one channel, a newly created group room, a room the user
 * already belongs to, or one pub-sub channel per receiver) and then hands each room to
 * ChatWebService.send with either text or an attachment id. A file is saved once as a CHAT
 * attachment owned by the company before any send. All sends of one call run in the class's single
 * transaction.
 */
package com.evladex.go.chat.openapi2.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.chat.RoomType;
import com.evladex.go.chat.domain.ChatRoom;
import com.evladex.go.chat.openapi2.model.ChatGroupMessageV1Model;
import com.evladex.go.chat.openapi2.model.ChatGroupV1Model;
import com.evladex.go.chat.openapi2.model.ChatSingleMessageV1Model;
import com.evladex.go.chat.openapi2.model.ChatSingleV1Model;
import com.evladex.go.chat.service.ChatFileService;
import com.evladex.go.chat.service.ChatRoomService;
import com.evladex.go.chat.service.ChatWebService;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;

/**
 * Chat sends through the OpenAPI in the requester's name: to a one-to-one room, to a new group
 * room, to a room of his, or to pub-sub channels; receivers must be active users of his company.
 */
@Service
@Transactional
public class ChatMessageOpenApiService {

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatWebService chatWebService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private OpenApiRequesterService requesterService;

	public void sendChatSingleMessage(Long userId, ChatSingleMessageV1Model model) {
		send(getSingleRoom(userId, model), userId, model.getMessage(), null);
	}

	public void sendChatSingleFile(Long userId, Long companyId, ChatSingleV1Model model, MultipartFile file) {
		send(getSingleRoom(userId, model), userId, null, save(file, userId, companyId));
	}

	public void sendChatGroupMessage(Long userId, ChatGroupMessageV1Model model) {
		send(getGroupRoom(userId, model), userId, model.getMessage(), null);
	}

	public void sendChatGroupFile(Long userId, Long companyId, ChatGroupV1Model model, MultipartFile file) {
		send(getGroupRoom(userId, model), userId, null, save(file, userId, companyId));
	}

	public void sendChatRoomMessage(Long userId, Long roomId, String message) {
		// Called only for its membership check; the result is unused.
		chatRoomService.getMember(roomId, userId);
		send(chatRoomService.getRoom(roomId), userId, message, null);
	}

	public void sendChatRoomFile(Long userId, Long companyId, Long roomId, MultipartFile file) {
		chatRoomService.getMember(roomId, userId);
		send(chatRoomService.getRoom(roomId), userId, null, save(file, userId, companyId));
	}

	public void sendChatPubsubMessage(Long userId, ChatGroupMessageV1Model model) {
		getPubsubRooms(userId, model).forEach(room -> send(room, userId, model.getMessage(), null));
	}

	public void sendChatPubsubFile(Long userId, Long companyId, ChatGroupV1Model model, MultipartFile file) {
		// The file is saved once and the same attachId goes to every channel, so all receivers
		// share one stored file.
		Long attachId = save(file, userId, companyId);
		getPubsubRooms(userId, model).forEach(room -> send(room, userId, null, attachId));
	}

	private ChatRoom getSingleRoom(Long userId, ChatSingleV1Model model) {
		User user = requesterService.getRequester(userId);
		// The single receiverId becomes a one-element list for getTargets, and its first target is
		// the other end of the SINGLE channel.
		return chatRoomService.getChannel(RoomType.SINGLE, user, chatRoomService.getTargets(user, Arrays.asList(model.getReceiverId())).get(0));
	}

	private ChatRoom getGroupRoom(Long userId, ChatGroupV1Model model) {
		// Called only to check the requester; createRoom takes the bare id.
		requesterService.getRequester(userId);
		// Receiver ids are unboxed to a long array, so a null entry throws NullPointerException;
		// createRoom returns a model, whose roomSeq is looked up again to get the ChatRoom entity.
		return chatRoomService.getRoom(chatRoomService.createRoom(userId, model.getReceiverIds().stream().mapToLong(Long::longValue).toArray()).getRoomSeq());
	}

	private List<ChatRoom> getPubsubRooms(Long userId, ChatGroupV1Model model) {
		User user = requesterService.getRequester(userId);
		// The channel list is collected in full before any send, so a failure in getTargets or
		// getChannel stops the call before any message goes out.
		return chatRoomService.getTargets(user, model.getReceiverIds()).stream().map(target -> chatRoomService.getChannel(RoomType.PUBSUB, user, target))
				.collect(Collectors.toList());
	}

	private Long save(MultipartFile file, Long userId, Long companyId) {
		try {
			// The company id is the owner id, which ChatFileService uses to let the company reach
			// a file not yet sent; the IOException is rethrown unchecked so it propagates and the
			// transaction rolls back.
			return attachFileHelper.saveAttachFile(file, ChatFileService.OWNER_TYPE, companyId, userId).getId();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void send(ChatRoom room, Long userId, String message, Long attachId) {
		// Exactly one of message and attachId is non-null on each path here; the other two
		// arguments are always null.
		chatWebService.send(room, userId, null, message, attachId, null);
	}
}
