/*
 * Lists a user's clipboard entries, newest id first.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Clipboard;

public interface ClipboardRepository extends JpaRepository<Clipboard, Long> {

	List<Clipboard> findByUserIdOrderByIdDesc(Long userId);
}
