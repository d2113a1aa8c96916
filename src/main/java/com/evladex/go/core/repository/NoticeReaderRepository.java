/*
 * Records which users have read a notice: an existence check for one user, and the notice's
 * readers either paged or as a full list.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.NoticeReader;

public interface NoticeReaderRepository extends JpaRepository<NoticeReader, Long> {

	boolean existsByNoticeIdAndUserId(Long noticeId, Long userId);

	Page<NoticeReader> findByNoticeId(Long noticeId, Pageable pageable);

	List<NoticeReader> findByNoticeId(Long noticeId);
}
