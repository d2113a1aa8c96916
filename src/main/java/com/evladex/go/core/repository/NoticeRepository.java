/*
 * Reads notices: the site-wide front notice now showing, a company's live notices in one state,
 * and keyword search. A notice is live when its startTime is before the start date and its endTime
 * after the end date. The search query lowers the columns but not the pattern, so it expects a
 * lower-case pattern with its own wildcards. With inTitle and inContent both false, it matches
 * nothing.
 */
package com.evladex.go.core.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.Notice;

public interface NoticeRepository extends JpaRepository<Notice, Long> {

	/**
	 * Passing the same instant as start and end finds front notices showing at that instant; the
	 * highest id wins among several.
	 */
	Notice findFirstByFrontNoticeTrueAndStartTimeBeforeAndEndTimeAfterOrderByIdDesc(Date start, Date end);

	/**
	 * Front notices are excluded here, and the latest start comes first.
	 */
	List<Notice> findByCompanyIdAndStateAndFrontNoticeFalseAndStartTimeBeforeAndEndTimeAfterOrderByStartTimeDesc(Long companyId, Notice.State state,
			Date start, Date end);

	List<Notice> findByFrontNoticeTrueOrderByStartTimeDesc();

	/**
	 * The company's notices (not front notices) in the state (any when null) whose title (when
	 * inTitle) or content (when inContent) holds the pattern.
	 */
	@Query("select n from Notice n where n.companyId = :companyId and n.frontNotice = false and (:state is null or n.state = :state)"
			+ " and ((:inTitle = true and lower(n.title) like :pattern) or (:inContent = true and lower(n.content) like :pattern))")
	Page<Notice> search(@Param("companyId") Long companyId, @Param("state") Notice.State state, @Param("pattern") String pattern,
			@Param("inTitle") boolean inTitle, @Param("inContent") boolean inContent, Pageable pageable);
}
