package com.evladex.go.core.repository;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Notice;

public interface NoticeRepository extends JpaRepository<Notice, Long> {

	Notice findFirstByFrontNoticeTrueAndStartTimeBeforeAndEndTimeAfterOrderByIdDesc(Date start, Date end);
}
