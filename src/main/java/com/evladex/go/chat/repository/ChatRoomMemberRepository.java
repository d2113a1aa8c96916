/*
 * Looks up room memberships by room, user or users; the unique roomId,userId constraint means
 * findByRoomIdAndUserId matches at most one row.
 */
package com.evladex.go.chat.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.chat.domain.ChatRoomMember;

public interface ChatRoomMemberRepository extends JpaRepository<ChatRoomMember, Long> {

	ChatRoomMember findByRoomIdAndUserId(Long roomId, Long userId);

	List<ChatRoomMember> findByRoomIdOrderByIdAsc(Long roomId);

	List<ChatRoomMember> findByUserId(Long userId);

	List<ChatRoomMember> findByUserIdIn(Collection<Long> userIds);

	long countByRoomId(Long roomId);
}
