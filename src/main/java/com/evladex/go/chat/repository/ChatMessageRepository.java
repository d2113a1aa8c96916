/*
 * Queries chat messages, mostly by room and ordered by id, which the roomId,id index serves;
 * paging through history uses an id bound instead of page offsets.
 */
package com.evladex.go.chat.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.chat.domain.ChatMessage;

public interface ChatMessageRepository extends JpaRepository<ChatMessage, Long> {

	/**
	 * A bulk JPQL delete: it skips the persistence context and returns the number of rows removed,
	 * and it needs a running transaction.
	 */
	@Modifying
	@Query("delete from ChatMessage m where m.createdAt < ?1")
	int deleteByCreatedAtBefore(Date date);

	/**
	 * Messages before the given id, newest first, for paging back through history.
	 */
	List<ChatMessage> findByRoomIdAndIdLessThanOrderByIdDesc(Long roomId, Long id, Pageable pageable);

	/**
	 * Messages after the given id, oldest first, for paging forward.
	 */
	List<ChatMessage> findByRoomIdAndIdGreaterThanOrderByIdAsc(Long roomId, Long id, Pageable pageable);

	List<ChatMessage> findByRoomIdAndAttachIdNotNullAndIdLessThanOrderByIdDesc(Long roomId, Long id);

	List<ChatMessage> findByRoomIdAndCreatedAtBetweenOrderByIdAsc(Long roomId, Date from, Date to);

	List<ChatMessage> findByRoomIdOrderByIdAsc(Long roomId);

	List<ChatMessage> findByCreatedAtBetweenOrderByIdAsc(Date from, Date to, Pageable pageable);

	ChatMessage findFirstByRoomIdOrderByIdDesc(Long roomId);

	Page<ChatMessage> findByRoomIdInAndMessageType(Collection<Long> roomIds, String messageType, Pageable pageable);

	/**
	 * Counts messages with an id above the given one that someone other than the given sender
	 * sent, e.g. id 40 and sender 2 counts messages 41 on not sent by user 2.
	 */
	long countByRoomIdAndIdGreaterThanAndSenderIdNot(Long roomId, Long id, Long senderId);

	boolean existsByAttachIdAndRoomIdIn(Long attachId, Collection<Long> roomIds);

	boolean existsByAttachId(Long attachId);

	/**
	 * A derived delete loads the room's messages and removes each one, so it needs a transaction.
	 */
	void deleteByRoomId(Long roomId);

	/** The file messages of the rooms whose file name holds the keyword (a like pattern), of any extension or of those given. */
	@Query("select m from ChatMessage m, AttachFile a where a.id = m.attachId and m.roomId in ?1 and lower(a.name) like ?2"
			+ " and (?3 = true or a.extension in ?4)")
	Page<ChatMessage> searchAttaches(Collection<Long> roomIds, String namePattern, boolean anyExtension, Collection<String> extensions, Pageable pageable);
}
