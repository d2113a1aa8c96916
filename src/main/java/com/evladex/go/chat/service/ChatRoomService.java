package com.evladex.go.chat.service;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.RoomType;
import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.ChatRoom;
import com.evladex.go.chat.domain.ChatRoomMember;
import com.evladex.go.chat.domain.model.ChatRoomMemberModel;
import com.evladex.go.chat.domain.model.ChatRoomModel;
import com.evladex.go.chat.exception.LimitExceededException;
import com.evladex.go.chat.exception.NotRoomMemberException;
import com.evladex.go.chat.exception.UnavailableTargetException;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.chat.repository.ChatRoomMemberRepository;
import com.evladex.go.chat.repository.ChatRoomRepository;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.UserService;

/**
 * Chat rooms and their members. A one-to-one room (and a pub-sub channel from a sender to a
 * receiver) is made on first use and found again by its two users; a group room is made with its
 * members, who invite others, leave or put a member out, up to the company's limit of members
 * (company chat setting "room_max_members"). Only active users of the user's company take part,
 * and a user reaches only the rooms he is a member of.
 */
@Service
@Transactional
public class ChatRoomService {

	@Autowired private ChatRoomRepository chatRoomRepository;
	@Autowired private ChatRoomMemberRepository chatRoomMemberRepository;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private ChatMessageIndexImportService chatMessageIndexImportService;
	@Autowired private UserService userService;
	@Autowired private CompanyConfigManager companyConfigManager;

	public ChatRoomModel getSingleTypeRoomOrCreateIfNotExist(Long userId, Long buddySeq) {
		User user = getUser(userId);
		return toModel(getChannel(RoomType.SINGLE, user, getTargets(user, Arrays.asList(buddySeq)).get(0)), userId);
	}

	/** The room of the two users (sender first for a pub-sub channel), made on first use; both are its members. */
	public ChatRoom getChannel(RoomType type, User from, User to) {
		boolean swap = type == RoomType.SINGLE && from.getId() > to.getId();
		String key = (type == RoomType.PUBSUB ? "p" : "") + (swap ? to : from).getId() + ":" + (swap ? from : to).getId();
		ChatRoom room = chatRoomRepository.findByChannelKey(key);
		if (room == null) {
			room = newRoom(type, from);
			room.setChannelKey(key);
		}
		join(room.getId(), from.getId());
		join(room.getId(), to.getId());
		return room;
	}

	public ChatRoomModel createRoom(Long creatorSeq, long[] memberSeq) {
		User creator = getUser(creatorSeq);
		Set<Long> ids = new LinkedHashSet<>(Arrays.asList(creatorSeq));
		getTargets(creator, ids(memberSeq)).forEach(member -> ids.add(member.getId()));
		checkLimit(creator.getCompanyId(), ids.size());
		ChatRoom room = newRoom(RoomType.GROUP, creator);
		ids.forEach(id -> join(room.getId(), id));
		return toModel(room, creatorSeq);
	}

	public List<ChatRoomMemberModel> getMembers(Long userId, Long roomSeq) {
		getMember(roomSeq, userId);
		return chatRoomMemberRepository.findByRoomIdOrderByIdAsc(roomSeq).stream().map(member -> {
			User user = userService.get(member.getUserId());
			ChatRoomMemberModel model = new ChatRoomMemberModel();
			model.setUserSeq(member.getUserId());
			model.setName(user == null ? null : user.getName());
			model.setLoginId(user == null ? null : user.getLoginId());
			model.setPosition(user == null ? null : user.getPosition());
			return model;
		}).collect(Collectors.toList());
	}

	public void inviteMembers(Long sessionUserId, Long userId, Long roomSeq, long[] buddySeq) {
		getMember(roomSeq, userId);
		List<User> invited = getTargets(getUser(userId), ids(buddySeq)).stream()
				.filter(user -> chatRoomMemberRepository.findByRoomIdAndUserId(roomSeq, user.getId()) == null).collect(Collectors.toList());
		checkLimit(getRoom(roomSeq).getCompanyId(), chatRoomMemberRepository.countByRoomId(roomSeq) + invited.size());
		invited.forEach(user -> join(roomSeq, user.getId()));
	}

	public void leaveRoom(Long roomSeq, Long userId) {
		chatRoomMemberRepository.delete(getMember(roomSeq, userId));
	}

	/** Leaves the room; the room and its messages go with its last member. */
	public void leaveRoomAndExpungeMessages(Long roomSeq, Long userId) {
		leaveRoom(roomSeq, userId);
		if (chatRoomMemberRepository.countByRoomId(roomSeq) == 0) {
			chatMessageRepository.deleteByRoomId(roomSeq);
			chatMessageIndexImportService.removeRoom(roomSeq);
			chatRoomRepository.delete(roomSeq);
		}
	}

	/** A member puts another member out of the room. */
	public void kickoutRoom(Long roomSeq, Long userId, Long targetUserSeq) {
		getMember(roomSeq, userId);
		leaveRoom(roomSeq, targetUserSeq);
	}

	/** Makes a message of the room its notice; gives the message's id. */
	public Long registerNotice(Long userId, Long roomSeq, long messageId) {
		getMember(roomSeq, userId);
		ChatMessage message = chatMessageRepository.findOne(messageId);
		if (message == null || !message.getRoomId().equals(roomSeq)) {
			throw new UnavailableTargetException("no message " + messageId + " in room " + roomSeq);
		}
		getRoom(roomSeq).setNoticeMessageId(messageId);
		return messageId;
	}

	public Long attachPin(Long userId, Long roomSeq, String roomType) {
		return pin(userId, roomSeq, roomType, true);
	}

	public Long detachPin(Long userId, Long roomSeq, String roomType) {
		return pin(userId, roomSeq, roomType, false);
	}

	private Long pin(Long userId, Long roomSeq, String roomType, boolean pinned) {
		getRoomInfoByRoomSeqAndRoomType(userId, roomSeq, roomType);
		getMember(roomSeq, userId).setPinned(pinned);
		return roomSeq;
	}

	/** The user's room; UnavailableTargetException when a room type is given and the room is of another. */
	public ChatRoomModel getRoomInfoByRoomSeqAndRoomType(Long userId, Long roomSeq, String roomType) {
		getMember(roomSeq, userId);
		ChatRoom room = getRoom(roomSeq);
		if (StringUtil.isNotEmpty(roomType) && RoomType.getByValue(roomType) != room.getRoomType()) {
			throw new UnavailableTargetException("room " + roomSeq + " is not of type " + roomType);
		}
		return toModel(room, userId);
	}

	/** Takes the users (who left the company) out of every room; NotRoomMemberException if none was in one. */
	public void leaveAllRooms(List<Long> userIds) {
		List<ChatRoomMember> members = chatRoomMemberRepository.findByUserIdIn(userIds);
		if (members.isEmpty()) {
			throw new NotRoomMemberException("none of the users is in a room: " + userIds);
		}
		chatRoomMemberRepository.delete(members);
	}

	public ChatRoom getRoom(Long roomSeq) {
		ChatRoom room = roomSeq == null ? null : chatRoomRepository.findOne(roomSeq);
		if (room == null) {
			throw new UnavailableTargetException("no chat room " + roomSeq);
		}
		return room;
	}

	/** The user's membership of the room; UnavailableTargetException for no room, NotRoomMemberException for no member. */
	public ChatRoomMember getMember(Long roomSeq, Long userId) {
		getRoom(roomSeq);
		ChatRoomMember member = chatRoomMemberRepository.findByRoomIdAndUserId(roomSeq, userId);
		if (member == null) {
			throw new NotRoomMemberException("user " + userId + " is not in room " + roomSeq);
		}
		return member;
	}

	public List<Long> getRoomIds(Long userId) {
		return chatRoomMemberRepository.findByUserId(userId).stream().map(ChatRoomMember::getRoomId).collect(Collectors.toList());
	}

	public User getUser(Long userId) {
		User user = userId == null ? null : userService.get(userId);
		if (user == null) {
			throw new NotFoundUserException("user not found: " + userId);
		}
		return user;
	}

	/** The users of the ids, each an active user of the user's company; UnavailableTargetException if one is not. */
	public List<User> getTargets(User user, List<Long> ids) {
		List<User> targets = userService.getActiveUsersByIds(ids).stream().filter(target -> target.getCompanyId().equals(user.getCompanyId()))
				.collect(Collectors.toList());
		if (targets.size() != new LinkedHashSet<>(ids).size()) {
			throw new UnavailableTargetException("not all active users of company " + user.getCompanyId() + ": " + ids);
		}
		return targets;
	}

	/** The messages of the room the member has not read (his own are read). */
	public long getUnreadCount(ChatRoomMember member) {
		return chatMessageRepository.countByRoomIdAndIdGreaterThanAndSenderIdNot(member.getRoomId(), member.getReadMessageId(), member.getUserId());
	}

	public ChatRoomModel toModel(ChatRoom room, Long userId) {
		return fill(new ChatRoomModel(), room, userId);
	}

	/** Fills the room's id, type, buddy and name as the user sees them. */
	public <T extends ChatRoomModel> T fill(T model, ChatRoom room, Long userId) {
		List<Long> memberIds = chatRoomMemberRepository.findByRoomIdOrderByIdAsc(room.getId()).stream().map(ChatRoomMember::getUserId)
				.collect(Collectors.toList());
		ChatRoomMember member = chatRoomMemberRepository.findByRoomIdAndUserId(room.getId(), userId);
		model.setRoomSeq(room.getId());
		model.setRoomType(room.getRoomType());
		if (room.getChannelKey() != null) {
			model.setBuddySeq(Arrays.stream(room.getChannelKey().replace("p", "").split(":")).map(Long::valueOf)
					.filter(id -> !id.equals(userId)).findFirst().orElse(userId));
		}
		String name = member == null ? null : member.getRoomName();
		if (StringUtil.isEmpty(name)) {
			name = userService.getActiveUsersByIds(memberIds.size() > 1 ? memberIds.stream().filter(id -> !id.equals(userId)).collect(Collectors.toList()) : memberIds)
					.stream().map(User::getName).collect(Collectors.joining(", "));
		}
		model.setRoomName(name);
		return model;
	}

	private ChatRoom newRoom(RoomType type, User creator) {
		ChatRoom room = new ChatRoom();
		room.setRoomType(type);
		room.setCompanyId(creator.getCompanyId());
		room.setCreatorId(creator.getId());
		return chatRoomRepository.save(room);
	}

	private void join(Long roomId, Long userId) {
		if (chatRoomMemberRepository.findByRoomIdAndUserId(roomId, userId) == null) {
			chatRoomMemberRepository.save(new ChatRoomMember(roomId, userId));
		}
	}

	private void checkLimit(Long companyId, long count) {
		int max = (Integer) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.CHAT_ROOM_MAX_MEMBERS);
		if (count > max) {
			throw new LimitExceededException(count + " members, company " + companyId + " allows " + max);
		}
	}

	private static List<Long> ids(long[] ids) {
		return Arrays.stream(ids).boxed().collect(Collectors.toList());
	}
}
