package com.evladex.go.core.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Notice;
import com.evladex.go.core.repository.NoticeRepository;

/**
 * System notices.
 */
@Service
@Transactional(readOnly = true)
public class NoticeService {

	@Autowired
	private NoticeRepository noticeRepository;

	/**
	 * The newest front notice whose period holds now. Never null: without one, an empty notice (no
	 * id, no content) comes back.
	 */
	public Notice getAvailableFrontNotice() {
		Date now = new Date();
		Notice notice = noticeRepository.findFirstByFrontNoticeTrueAndStartTimeBeforeAndEndTimeAfterOrderByIdDesc(now, now);
		return notice == null ? new Notice() : notice;
	}
}
