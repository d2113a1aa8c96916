package com.evladex.go.chat.repository;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.chat.domain.ChatMessage;

public interface ChatMessageRepository extends JpaRepository<ChatMessage, Long> {

	@Modifying
	@Query("delete from ChatMessage m where m.createdAt < ?1")
	int deleteByCreatedAtBefore(Date date);
}
