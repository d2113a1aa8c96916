package com.evladex.go.chat.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.service.IndexImportService;

/**
 * The chat collection of the search index: one entry per message, with its room, sender, type and
 * company as keys and its text and file name as text.
 */
@Service
public class ChatMessageIndexImportService extends IndexImportService {

	public static final String COLLECTION = "chat";

	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private AttachFileHelper attachFileHelper;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		return chatMessageRepository.findByCreatedAtBetweenOrderByIdAsc(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to, pageable)
				.stream().map(this::toDocument).collect(Collectors.toList());
	}

	/** Refills the entries of the messages made from fromDate to the end of toDate (yyyy-MM-dd; no end: up to now). */
	public void reindex(String fromDate, String toDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			importWithCreatedAt(format.parse(fromDate), toDate == null ? null : new Date(format.parse(toDate).getTime() + 86_400_000L - 1));
		} catch (ParseException e) {
			throw new BadRequestException("not a date (yyyy-MM-dd): " + fromDate + " / " + toDate);
		}
	}

	/** Writes the entries of the room's messages anew. */
	public void importWithRoomId(Long roomId) {
		removeRoom(roomId);
		searchIndex.save(COLLECTION, chatMessageRepository.findByRoomIdOrderByIdAsc(roomId).stream().map(this::toDocument).collect(Collectors.toList()));
	}

	public void index(ChatMessage message) {
		searchIndex.save(COLLECTION, toDocument(message));
	}

	public void remove(Long messageId) {
		searchIndex.deleteById(COLLECTION, messageId);
	}

	public void removeRoom(Long roomId) {
		searchIndex.delete(COLLECTION, "roomId", roomId);
	}

	private SearchDocument toDocument(ChatMessage message) {
		return new SearchDocument(message.getId(), message.getCreatedAt())
				.key("roomId", message.getRoomId())
				.key("senderId", message.getSenderId())
				.key("messageType", message.getMessageType())
				.key("companyId", message.getCompanyId())
				.text("content", message.getContent())
				.text("attachName", message.getAttachId() == null ? null : attachFileHelper.getAttachFile(message.getAttachId()).getName());
	}
}
