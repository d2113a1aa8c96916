/*
 * Pages the requester's room list for the OpenAPI by loading the whole list from
 * ChatHistoryWebService and slicing it in memory.
 */
package com.evladex.go.chat.openapi2.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.domain.model.ChatBuddyModel;
import com.evladex.go.chat.openapi2.model.ChatRoomV1Model;
import com.evladex.go.chat.service.ChatHistoryWebService;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;

/**
 * The requester's rooms through the OpenAPI.
 */
@Service
@Transactional(readOnly = true)
public class ChatRoomOpenApiService {

	@Autowired private ChatHistoryWebService chatHistoryWebService;

	/** One page of the user's rooms, the pinned first, then the latest message first. */
	public PageModel<ChatRoomV1Model> getChatRooms(Long userId, PageRequest pageRequest) {
		List<ChatBuddyModel> rooms = chatHistoryWebService.getRooms(userId, null, true);
		// Paging happens in memory: page 2 of size 10 has offset 20, so rooms 21 to 30 are copied;
		// a page past the end is empty.
		List<ChatRoomV1Model> content = rooms.stream().skip(pageRequest.getOffset()).limit(pageRequest.getPageSize()).map(room -> {
			ChatRoomV1Model model = new ChatRoomV1Model();
			// ChatRoomV1Model extends ChatBuddyModel, so every property of the room is copied.
			BeanUtils.copyProperties(room, model);
			return model;
		}).collect(Collectors.toList());
		// The total is the size of the full list, not of the page.
		return new PageModel<>(content, new PageInfo(pageRequest.getPageNumber(), pageRequest.getPageSize(), rooms.size()));
	}
}
