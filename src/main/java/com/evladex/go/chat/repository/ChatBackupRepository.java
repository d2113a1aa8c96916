/*
 * Finds backups by owner, newest id first, or one backup only when id, room and owner all match.
 */
package com.evladex.go.chat.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.chat.domain.ChatBackup;

public interface ChatBackupRepository extends JpaRepository<ChatBackup, Long> {

	List<ChatBackup> findByUserIdOrderByIdDesc(Long userId);

	ChatBackup findByIdAndRoomIdAndUserId(Long id, Long roomId, Long userId);
}
