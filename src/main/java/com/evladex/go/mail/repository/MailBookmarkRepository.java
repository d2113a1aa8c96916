/*
 * Spring Data access to a user's MailBookmark rows, either in rowNum order or matched on both
 * bookmarkType and bookmarkValue.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailBookmark;

public interface MailBookmarkRepository extends JpaRepository<MailBookmark, Long> {

	List<MailBookmark> findByUserIdOrderByRowNum(Long userId);
	List<MailBookmark> findByUserIdAndBookmarkTypeAndBookmarkValue(Long userId, String bookmarkType, String bookmarkValue);
}
