/*
 * Serves the read side of chat for one user: his room list, message windows, file lists, index
 * search results and circle messages, each turned into a history model by the converter. Each
 * method that takes a room id first calls ChatRoomService.getMember, which throws when the room is
 * missing or the user is not in it, so access is checked before any message is loaded. Room lists
 * are built fully in memory and sliced by page(), while circle messages and cross-room files are
 * paged by the repository and search hits by the index. Pub-sub methods reuse the room ones, with
 * the channel id as the room id.
 */
package com.evladex.go.chat.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.RoomType;
import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.ChatRoom;
import com.evladex.go.chat.domain.ChatRoomMember;
import com.evladex.go.chat.domain.model.ChatBuddyModel;
import com.evladex.go.chat.domain.model.ChatMessageHistoryModel;
import com.evladex.go.chat.domain.model.ChatMessageSearchModel;
import com.evladex.go.chat.domain.model.ChatPubsubCircleMessageHistoryModel;
import com.evladex.go.chat.domain.model.ChatPubsubCircleMessageModel;
import com.evladex.go.chat.domain.model.converter.ChatModelConverter;
import com.evladex.go.chat.exception.UnavailableTargetException;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.chat.repository.ChatRoomMemberRepository;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;

/**
 * What a member reads of his rooms: the list of his rooms (buddies), a room's messages (latest,
 * by range, found through the search index), its files, his circle messages, and the files of all
 * his rooms. A file type is "all", "image" or an extension.
 */
@Service
@Transactional
public class ChatHistoryWebService {

	/**
	 * Lower-case extensions that the file type "image" stands for; getExtensions hands this list
	 * out as is.
	 */
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private ChatRoomMemberRepository chatRoomMemberRepository;
	@Autowired private ChatModelConverter chatModelConverter;
	@Autowired private SearchIndex searchIndex;

	public PageModel<ChatBuddyModel> getChatBuddies(Long userId, int page, int offset) {
		return page(getRooms(userId, null, false), page, offset);
	}

	/** The user's rooms, the pinned ones first. */
	public PageModel<ChatBuddyModel> getChatBuddiesWithPin(Long userId, int page, int offset) {
		return page(getRooms(userId, null, true), page, offset);
	}

	/** The user's rooms whose name holds the keyword. */
	public PageModel<ChatBuddyModel> searchChatBuddies(Long userId, int page, int offset, String keyword) {
		return page(getRooms(userId, keyword, false), page, offset);
	}

	/** The user's rooms, the latest message first (the pinned first if asked), with what he has not read. */
	public List<ChatBuddyModel> getRooms(Long userId, String keyword, boolean pinnedFirst) {
		// One entry per membership of the user; getRoom throws if a membership points at a room
		// that no longer exists, failing the whole list.
		List<ChatBuddyModel> rooms = new ArrayList<>();
		for (ChatRoomMember member : chatRoomMemberRepository.findByUserId(userId)) {
			ChatRoom room = chatRoomService.getRoom(member.getRoomId());
			ChatBuddyModel model = chatRoomService.fill(new ChatBuddyModel(), room, userId);
			ChatMessage last = chatMessageRepository.findFirstByRoomIdOrderByIdDesc(room.getId());
			model.setLastMessage(last == null ? null : last.getContent());
			// A room with no message yet sorts by its creation time, so a new room still gets a
			// place in the order.
			model.setLastMessageAt(last == null ? room.getCreatedAt() : last.getCreatedAt());
			model.setUnreadCount(chatRoomService.getUnreadCount(member));
			model.setPinned(member.isPinned());
			// The keyword match ignores case on both sides; an empty or null keyword keeps every
			// room.
			if (StringUtil.isEmpty(keyword) || model.getRoomName().toLowerCase().contains(keyword.toLowerCase())) {
				rooms.add(model);
			}
		}
		Comparator<ChatBuddyModel> latest = Comparator.comparing(ChatBuddyModel::getLastMessageAt).reversed();
		// Comparing booleans puts false before true, so reversing puts pinned rooms first; within
		// each group, and without pinning, the newest lastMessageAt comes first.
		rooms.sort(pinnedFirst ? Comparator.comparing(ChatBuddyModel::isPinned).reversed().thenComparing(latest) : latest);
		return rooms;
	}

	/** The size latest messages before criteriaMessageId (or the latest), oldest first. */
	public List<ChatMessageHistoryModel> getLatestRoomMessages(Long userId, Long roomSeq, Long criteriaMessageId, int size) {
		chatRoomService.getMember(roomSeq, userId);
		// The criteria id itself is excluded (id < criteria); a null criteria becomes
		// Long.MAX_VALUE so the newest size messages come back.
		List<ChatMessage> messages = new ArrayList<>(chatMessageRepository.findByRoomIdAndIdLessThanOrderByIdDesc(roomSeq,
				criteriaMessageId == null ? Long.MAX_VALUE : criteriaMessageId, new PageRequest(0, size)));
		// The query gives newest first; reversing yields oldest first, which is why the result is
		// copied into a mutable ArrayList.
		Collections.reverse(messages);
		return toModels(messages);
	}

	/**
	 * Messages around criteriaMessageId, oldest first: size before it ("up"), after it ("down"),
	 * or it with about half of size on each side ("center").
	 */
	public List<ChatMessageHistoryModel> getRangeChatMessages(Long userId, RoomType roomType, String arrow, Long roomSeq, Long criteriaMessageId, int size) {
		// "up" and a missing criteria both mean the page before the criteria, so the
		// getLatestRoomMessages rules apply, including leaving the criteria message out.
		if (criteriaMessageId == null || "up".equals(arrow)) {
			return getLatestRoomMessages(userId, roomSeq, criteriaMessageId, size);
		}
		chatRoomService.getMember(roomSeq, userId);
		List<ChatMessage> messages = new ArrayList<>();
		// Any arrow other than "up" or "down" is taken as "center".
		if (!"down".equals(arrow)) {
			// Less than criteria + 1 means at or before the criteria, so the criteria message
			// itself is included; e.g. size 10 asks for up to 6 messages ending at the criteria.
			messages.addAll(chatMessageRepository.findByRoomIdAndIdLessThanOrderByIdDesc(roomSeq, criteriaMessageId + 1, new PageRequest(0, size / 2 + 1)));
			Collections.reverse(messages);
		}
		messages.addAll(chatMessageRepository.findByRoomIdAndIdGreaterThanOrderByIdAsc(roomSeq, criteriaMessageId,
				new PageRequest(0, Math.max(1, size - messages.size()))));
		return toModels(messages);
	}

	/** The room as the member sees it: its name, type, notice, members, his settings and what he has not read. */
	public Map<String, Object> getRoomChatInfo(Long userId, Long roomSeq) {
		ChatRoomMember member = chatRoomService.getMember(roomSeq, userId);
		ChatRoom room = chatRoomService.getRoom(roomSeq);
		// A LinkedHashMap keeps the keys in the order they are put.
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("roomSeq", roomSeq);
		info.put("roomType", room.getRoomType());
		// The name as this user sees it: his own name for the room, or else the names of the other
		// members.
		info.put("roomName", chatRoomService.toModel(room, userId).getRoomName());
		info.put("noticeMessageId", room.getNoticeMessageId());
		info.put("memberCount", chatRoomMemberRepository.countByRoomId(roomSeq));
		info.put("readMessageId", member.getReadMessageId());
		info.put("unreadCount", chatRoomService.getUnreadCount(member));
		info.put("usePush", member.isUsePush());
		info.put("pinned", member.isPinned());
		return info;
	}

	/** The size latest files of the room of the type before criteriaMessageId, newest first. */
	public List<ChatMessageHistoryModel> getLatestRoomAttaches(Long userId, Long roomSeq, Long criteriaMessageId, int size, String attachType) {
		chatRoomService.getMember(roomSeq, userId);
		List<String> extensions = getExtensions(attachType);
		// Every file message before the criteria is loaded and converted; the type filter and the
		// size cap apply only afterwards in memory.
		return toModels(chatMessageRepository.findByRoomIdAndAttachIdNotNullAndIdLessThanOrderByIdDesc(roomSeq,
				criteriaMessageId == null ? Long.MAX_VALUE : criteriaMessageId)).stream()
				.filter(model -> extensions == null || extensions.contains(model.getAttach().getExtension())).limit(size).collect(Collectors.toList());
	}

	/** One page of the room's messages found in the search index, newest first. */
	public PageModel<ChatMessageHistoryModel> getSearchHistory(Long userId, Long roomSeq, RoomType roomType, String messageType, String keyword,
			Long sendUserSeq, int page, int offset, Date fromDate, Date toDate) {
		chatRoomService.getMember(roomSeq, userId);
		// The keyword may match the message text or the file name, and the query is limited to
		// this room and the date range.
		SearchQuery query = new SearchQuery().matchAny(keyword, "content", "attachName").filter("roomId", Arrays.asList(roomSeq)).dateRange(fromDate, toDate);
		if (StringUtil.isNotEmpty(messageType)) {
			query.filter("messageType", Arrays.asList(messageType));
		}
		if (sendUserSeq != null) {
			query.filter("senderId", Arrays.asList(sendUserSeq));
		}
		// Paging is done by the index; page and offset are passed straight into the PageRequest.
		SearchResult result = searchIndex.search(ChatMessageIndexImportService.COLLECTION, query, new PageRequest(page, offset));
		// Hits whose message is no longer in the database are dropped, so a page can hold fewer
		// than offset entries while the total still counts every hit.
		List<ChatMessage> messages = result.getIds().stream().map(id -> chatMessageRepository.findOne(Long.valueOf(id))).filter(Objects::nonNull)
				.collect(Collectors.toList());
		return new PageModel<>(toModels(messages), new PageInfo(page, offset, result.getTotal()));
	}

	public List<ChatMessageHistoryModel> getLatestPubsubMessages(Long userId, Long pubsubSeq, Long criteriaMessageId, int size) {
		return getLatestRoomMessages(userId, pubsubSeq, criteriaMessageId, size);
	}

	public Map<String, Object> getPubsubChatInfo(Long userId, Long pubsubSeq) {
		return getRoomChatInfo(userId, pubsubSeq);
	}

	public List<ChatMessageHistoryModel> getLatestPubsubAttaches(Long userId, Long pubsubSeq, Long criteriaMessageId, int size, String attachType) {
		return getLatestRoomAttaches(userId, pubsubSeq, criteriaMessageId, size, attachType);
	}

	/**
	 * When the user is the last member, ChatRoomService also deletes the room, its messages and
	 * its index entries.
	 */
	public void removePubsubMessageHistories(Long userId, Long pubsubSeq) {
		chatRoomService.leaveRoomAndExpungeMessages(pubsubSeq, userId);
	}

	/** One page of the circle messages of the user's channels, newest first, each read or not. */
	public PageModel<ChatPubsubCircleMessageHistoryModel> getLatestPubsubCircleMessages(Long userId, int page, int size) {
		List<Long> roomIds = chatRoomService.getRoomIds(userId);
		// Returns an empty page with total 0 without running the query.
		if (roomIds.isEmpty()) {
			return new PageModel<>(new ArrayList<>(), new PageInfo(page, size, 0));
		}
		Page<ChatMessage> messages = chatMessageRepository.findByRoomIdInAndMessageType(roomIds, ChatMessage.CIRCLE,
				new PageRequest(page, size, Sort.Direction.DESC, "id"));
		List<ChatPubsubCircleMessageHistoryModel> content = messages.getContent().stream().map(message -> {
			ChatPubsubCircleMessageHistoryModel model = chatModelConverter.toHistoryModel(message, new ChatPubsubCircleMessageHistoryModel());
			// A message counts as read when its id is at or below the member's readMessageId for
			// that message's room; each message looks its membership up again.
			model.setRead(message.getId() <= chatRoomService.getMember(message.getRoomId(), userId).getReadMessageId());
			return model;
		}).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(page, size, messages.getTotalElements()));
	}

	/** The circle message, marked read. */
	public ChatPubsubCircleMessageModel getPubsubCircleMessage(Long userId, Long messageId) {
		ChatMessage message = getCircleMessage(userId, messageId);
		// ChatService.read moves readMessageId up to this id and never lowers it, so earlier
		// messages of the room count as read as well.
		ChatService.read(chatRoomService.getMember(message.getRoomId(), userId), messageId);
		ChatPubsubCircleMessageModel model = chatModelConverter.toHistoryModel(message, new ChatPubsubCircleMessageModel());
		model.setRead(true);
		return model;
	}

	public void removePubsubCircleMessage(Long userId, Long messageId) {
		// Goes through getCircleMessage, so only a circle message of a room the user belongs to is
		// deleted.
		chatMessageRepository.delete(getCircleMessage(userId, messageId));
	}

	/**
	 * Throws UnavailableTargetException for a missing message or one of another type, and
	 * getMember throws if the user is not in its room.
	 */
	private ChatMessage getCircleMessage(Long userId, Long messageId) {
		ChatMessage message = chatMessageRepository.findOne(messageId);
		if (message == null || !ChatMessage.CIRCLE.equals(message.getMessageType())) {
			throw new UnavailableTargetException("no circle message " + messageId);
		}
		chatRoomService.getMember(message.getRoomId(), userId);
		return message;
	}

	/** One page of the files of all the user's rooms whose name holds the keyword, sorted by a message property. */
	public PageModel<ChatMessageSearchModel> searchChatMessageAttaches(Long userId, String extensionType, int page, int offset, String property,
			String direction, String keyword) {
		List<Long> roomIds = chatRoomService.getRoomIds(userId);
		List<String> extensions = getExtensions(extensionType);
		if (roomIds.isEmpty()) {
			return new PageModel<>(new ArrayList<>(), new PageInfo(page, offset, 0));
		}
		// The keyword is lower-cased and wrapped in % for a contains match; a null keyword gives
		// "%%". The boolean tells the query whether all extensions pass. Sort.Direction.fromString
		// throws IllegalArgumentException for a direction other than asc or desc, in any case.
		Page<ChatMessage> messages = chatMessageRepository.searchAttaches(roomIds, "%" + StringUtil.nvl(keyword, "").toLowerCase() + "%",
				extensions == null, extensions == null ? Arrays.asList("") : extensions,
				new PageRequest(page, offset, Sort.Direction.fromString(direction), property));
		List<ChatMessageSearchModel> content = messages.getContent().stream().map(message -> {
			ChatMessageSearchModel model = chatModelConverter.toHistoryModel(message, new ChatMessageSearchModel());
			// The room name is looked up per message, as this user sees it.
			model.setRoomName(chatRoomService.toModel(chatRoomService.getRoom(message.getRoomId()), userId).getRoomName());
			return model;
		}).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(page, offset, messages.getTotalElements()));
	}

	private List<ChatMessageHistoryModel> toModels(List<ChatMessage> messages) {
		return messages.stream().map(message -> chatModelConverter.toHistoryModel(message, new ChatMessageHistoryModel())).collect(Collectors.toList());
	}

	/** The extensions of a file type; null for all. */
	private static List<String> getExtensions(String type) {
		// Null means no extension filter; empty, null or "all" in any case all give it.
		if (StringUtil.isEmpty(type) || "all".equalsIgnoreCase(type)) {
			return null;
		}
		// Any other type is a single extension, lower-cased: "PDF" becomes ["pdf"].
		return "image".equalsIgnoreCase(type) ? IMAGE_EXTENSIONS : Arrays.asList(type.toLowerCase());
	}

	private static <T> PageModel<T> page(List<T> all, int page, int offset) {
		// Pages count from 0: with 25 items and offset 10, page 2 holds items 20 to 24 and page 3
		// is empty, because from is capped at the list size.
		int from = Math.min(all.size(), page * offset);
		// The slice is copied so the page does not keep a view of the full list; the total is the
		// size of the whole list.
		return new PageModel<>(new ArrayList<>(all.subList(from, Math.min(all.size(), from + offset))), new PageInfo(page, offset, all.size()));
	}
}
