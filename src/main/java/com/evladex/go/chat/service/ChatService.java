package com.evladex.go.chat.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.ChatRoomMember;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.chat.repository.ChatRoomMemberRepository;
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * A member's own side of his rooms: what he has read, the names he gives them, push per room, his
 * buddies, and deleting the messages he sent.
 */
@Service
@Transactional
public class ChatService {

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatRoomMemberRepository chatRoomMemberRepository;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private ChatMessageIndexImportService chatMessageIndexImportService;

	/** Marks the message and those before it read. */
	public void readRoomMessage(Long userId, Long roomSeq, Long messageId) {
		read(chatRoomService.getMember(roomSeq, userId), messageId);
	}

	/** Marks the messages before this one read. */
	public void readRoomMessageBefore(Long userId, Long roomSeq, Long messageId) {
		read(chatRoomService.getMember(roomSeq, userId), messageId - 1);
	}

	public void readPubsubMessageBefore(Long userId, Long pubsubSeq, Long messageId) {
		readRoomMessageBefore(userId, pubsubSeq, messageId);
	}

	static void read(ChatRoomMember member, long messageId) {
		member.setReadMessageId(Math.max(member.getReadMessageId(), messageId));
	}

	/** How many of the user's rooms hold messages he has not read. */
	@Transactional(readOnly = true)
	public Long getUnreadMessageChannelCount(Long userId) {
		return chatRoomMemberRepository.findByUserId(userId).stream().filter(member -> chatRoomService.getUnreadCount(member) > 0).count();
	}

	/** Adds the users to the user's buddies (their one-to-one rooms). */
	public void addRoster(Long userId, List<Long> rosterIds) {
		rosterIds.forEach(id -> chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, id));
	}

	/** The room's name for this member. */
	public void changeTheRoomName(Long userId, Long roomSeq, String chatRoomName) {
		chatRoomService.getMember(roomSeq, userId).setRoomName(chatRoomName);
	}

	public void setChatPushOfRoom(Long userId, Long roomSeq, boolean usePush) {
		chatRoomService.getMember(roomSeq, userId).setUsePush(usePush);
	}

	/** Deletes messages the user sent; UnauthorizedException for another's. */
	public void deleteChatMessage(Long userId, List<Long> ids) {
		for (ChatMessage message : chatMessageRepository.findAll(ids)) {
			if (!message.getSenderId().equals(userId)) {
				throw new UnauthorizedException("message " + message.getId() + " is not the user's own");
			}
			chatMessageRepository.delete(message);
			chatMessageIndexImportService.remove(message.getId());
		}
	}
}
