/*
 * Finds a room by its unique channel key; group rooms have none.
 */
package com.evladex.go.chat.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.chat.domain.ChatRoom;

public interface ChatRoomRepository extends JpaRepository<ChatRoom, Long> {

	ChatRoom findByChannelKey(String channelKey);
}
