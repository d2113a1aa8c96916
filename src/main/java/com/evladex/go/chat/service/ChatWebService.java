/*
 * Every sendMessage and forward method first turns the session user and an optional user id into
 * the acting sender id through UserIntegrationService, then checks room membership or resolves the
 * targets through ChatRoomService, turns any encrypted attachment text into an attachment id, and
 * finally calls send. The pub-sub and group paths first collect rooms (one channel per resolved
 * target, or one newly created room) and then call send once per room or per attachment. send
 * builds, saves, indexes and pushes a single ChatMessage. No state is kept between calls, and the
 * class-level @Transactional runs each public method called through the Spring bean in a
 * transaction.
 */
package com.evladex.go.chat.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.RoomType;
import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.ChatRoom;
import com.evladex.go.chat.domain.ChatRoomMember;
import com.evladex.go.chat.domain.model.SendPubsubCircleMessageModel;
import com.evladex.go.chat.exception.UnavailableTargetException;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.chat.repository.ChatRoomMemberRepository;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiCategory;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.PushService;
import com.evladex.go.core.service.UserIntegrationService;
import com.evladex.go.core.service.UserService;

/**
 * Sends chat messages: to a room of the sender, to pub-sub channels (one per receiver, found by
 * id, employee number or login id), circle messages, and files forwarded to rooms. Each message is
 * kept, put in the search index and pushed to the room's other members who keep push on for it.
 * The sender is the session user unless another user id is given.
 */
@Service
@Transactional
public class ChatWebService {

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatFileService chatFileService;
	@Autowired private ChatMessageIndexImportService chatMessageIndexImportService;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private ChatRoomMemberRepository chatRoomMemberRepository;
	@Autowired private UserService userService;
	@Autowired private UserIntegrationService userIntegrationService;
	@Autowired private PushService pushService;

	public Long sendMessageToRoom(Long sessionUserId, Long roomSeq, Long userSeq, String cmid, String message, String resource, String cryptAttachText) {
		Long senderId = userIntegrationService.getActingUserId(sessionUserId, userSeq);
		// The result is discarded, so the call matters only for what it does or throws. It runs
		// before the room is loaded and before the attachment lookup, so anything it rejects stops
		// the send before a message is saved.
		chatRoomService.getMember(roomSeq, senderId);
		// Passing a null type lets send choose FILE or TEXT from whether an attachment id was
		// found.
		return send(chatRoomService.getRoom(roomSeq), senderId, null, message, getAttachId(senderId, cryptAttachText), cmid).getId();
	}

	/**
	 * The primitive array is boxed into a List so all three pub-sub senders share sendToPubsubs;
	 * the id returned is that of the message sent last.
	 */
	public Long sendMessageToPubsub(Long sessionUserId, long[] targetSeq, Long userSeq, String message, String resource, String cryptAttachText) {
		User sender = chatRoomService.getUser(userIntegrationService.getActingUserId(sessionUserId, userSeq));
		return sendToPubsubs(sender, Arrays.stream(targetSeq).boxed().collect(Collectors.toList()), null, message, cryptAttachText);
	}

	/** To receivers named by employee number or login id within the sender's company. */
	public Long sendMessageToPubsubExt(Long sessionUserId, String[] targetEmpNo, String[] targetLoginId, Long userSeq, String message, String resource,
			String cryptAttachText) {
		User sender = chatRoomService.getUser(userIntegrationService.getActingUserId(sessionUserId, userSeq));
		// Employee numbers are added before login ids, and both are looked up only within the
		// sender's company.
		List<Long> ids = new ArrayList<>();
		// A null array is treated as empty. For example, targetEmpNo ["A1"] with a null
		// targetLoginId gives one id.
		for (String empNo : targetEmpNo == null ? new String[0] : targetEmpNo) {
			// getId throws on the first name that finds no user, so no message goes out for any of
			// the names.
			ids.add(getId(userService.getByEmployeeNumber(empNo, sender.getCompanyId()), empNo));
		}
		for (String loginId : targetLoginId == null ? new String[0] : targetLoginId) {
			ids.add(getId(userService.getByLoginId(loginId, sender.getCompanyId()), loginId));
		}
		return sendToPubsubs(sender, ids, null, message, cryptAttachText);
	}

	public Long sendMessageToPubsubCircle(Long sessionUserId, SendPubsubCircleMessageModel param) {
		User sender = chatRoomService.getUser(userIntegrationService.getActingUserId(sessionUserId, param.getUserSeq()));
		// The CIRCLE type is forced, so send does not pick FILE or TEXT even when an attachment is
		// given.
		return sendToPubsubs(sender, Arrays.stream(param.getTargetSeq()).boxed().collect(Collectors.toList()), ChatMessage.CIRCLE, param.getMessage(),
				param.getCryptAttachText());
	}

	/** Sends the files to one-to-one rooms or pub-sub channels with each member, or to a new group room of them all. */
	public void forwardAttachesToRoom(Long sessionUserId, Long integratedUserId, String resource, RoomType roomType, Long[] memberIdArray,
			String[] cryptAttachTextArray) {
		User user = chatRoomService.getUser(userIntegrationService.getActingUserId(sessionUserId, integratedUserId));
		List<ChatRoom> rooms = new ArrayList<>();
		if (roomType == RoomType.GROUP) {
			// The created room's roomSeq is reloaded through getRoom to get a ChatRoom. mapToLong
			// unboxes each id, so a null entry in memberIdArray throws NullPointerException.
			rooms.add(chatRoomService.getRoom(chatRoomService.createRoom(user.getId(), Arrays.stream(memberIdArray).mapToLong(Long::longValue).toArray()).getRoomSeq()));
		} else {
			// Each target that getTargets returns gets its own channel of the given roomType.
			chatRoomService.getTargets(user, Arrays.asList(memberIdArray)).forEach(member -> rooms.add(chatRoomService.getChannel(roomType, user, member)));
		}
		// Every room receives every attachment. Two rooms and three attachments give six messages.
		rooms.forEach(room -> forward(user.getId(), room, cryptAttachTextArray));
	}

	public void forwardAttachesToRoom(Long sessionUserId, Long integratedUserId, String resource, Long roomSeq, String[] cryptAttachTextArray) {
		Long userId = userIntegrationService.getActingUserId(sessionUserId, integratedUserId);
		// The membership check comes before the room lookup, as in sendMessageToRoom.
		chatRoomService.getMember(roomSeq, userId);
		forward(userId, chatRoomService.getRoom(roomSeq), cryptAttachTextArray);
	}

	private void forward(Long userId, ChatRoom room, String[] cryptAttachTextArray) {
		// Each attachment becomes its own message with no text and no cmid.
		for (String cryptAttachText : cryptAttachTextArray) {
			send(room, userId, null, null, getAttachId(userId, cryptAttachText), null);
		}
	}

	private Long sendToPubsubs(User sender, List<Long> targetIds, String messageType, String message, String cryptAttachText) {
		// The attachment is resolved once, before the loop, so every target's message carries the
		// same attachment id.
		Long attachId = getAttachId(sender.getId(), cryptAttachText);
		Long messageId = null;
		for (User target : chatRoomService.getTargets(sender, targetIds)) {
			messageId = send(chatRoomService.getChannel(RoomType.PUBSUB, sender, target), sender.getId(), messageType, message, attachId, null).getId();
		}
		// This stays null when getTargets yields no target.
		return messageId;
	}

	private Long getAttachId(Long userId, String cryptAttachText) {
		// For null or empty text, chatFileService is not called at all.
		return StringUtil.isEmpty(cryptAttachText) ? null : chatFileService.getAttach(userId, cryptAttachText).getId();
	}

	/**
	 * The name is used only in the exception text.
	 */
	private static Long getId(User user, String name) {
		if (user == null) {
			throw new UnavailableTargetException("no user " + name);
		}
		return user.getId();
	}

	/**
	 * Keeps a message of the sender in the room (a file message when it carries an attachment,
	 * unless a type is given), indexes it and pushes it to the other members.
	 */
	public ChatMessage send(ChatRoom room, Long senderId, String messageType, String content, Long attachId, String cmid) {
		ChatMessage message = new ChatMessage();
		message.setRoomId(room.getId());
		message.setCompanyId(room.getCompanyId());
		message.setSenderId(senderId);
		message.setContent(content);
		message.setAttachId(attachId);
		message.setCmid(cmid);
		// A given type wins; otherwise the message is FILE when attachId is set and TEXT when it
		// is not. For example, null type with attachId 42 gives FILE.
		message.setMessageType(messageType != null ? messageType : attachId != null ? ChatMessage.FILE : ChatMessage.TEXT);
		// The message is saved before it is indexed and before members are notified, because both
		// later steps use message.getId().
		chatMessageRepository.save(message);
		chatMessageIndexImportService.index(message);
		// The sender is loaded once, outside the loop, to supply the name shown in every push.
		User sender = userService.get(senderId);
		// Members come in ascending id order. The sender's own membership is marked read up to the
		// new message; any other member is notified only when isUsePush is true.
		for (ChatRoomMember member : chatRoomMemberRepository.findByRoomIdOrderByIdAsc(room.getId())) {
			if (member.getUserId().equals(senderId)) {
				ChatService.read(member, message.getId());
			} else if (member.isUsePush()) {
				Noti noti = new Noti();
				noti.setReceiverId(member.getUserId());
				noti.setCompanyId(room.getCompanyId());
				noti.setSenderId(senderId);
				noti.setSenderName(sender.getName());
				noti.setNotiCategory(NotiCategory.CHAT);
				// When there is no text, as in file forwards, the message type is pushed instead.
				noti.setNotiMessage(StringUtil.isEmpty(content) ? message.getMessageType() : content);
				// The unread count is computed for each receiving member.
				pushService.push(noti, chatRoomService.getUnreadCount(member));
			}
		}
		return message;
	}
}
