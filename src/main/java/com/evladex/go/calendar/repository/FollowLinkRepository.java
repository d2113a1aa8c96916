/*
 * Queries follow links from both sides: by owner for his followers, by follower for his feeds,
 * either paged or ordered by sortOrder then id.
 */
package com.evladex.go.calendar.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.calendar.domain.FollowLink;

public interface FollowLinkRepository extends JpaRepository<FollowLink, Long> {

	Page<FollowLink> findByOwnerId(Long ownerId, Pageable pageable);

	Page<FollowLink> findByFollowerId(Long followerId, Pageable pageable);

	List<FollowLink> findByFollowerIdOrderBySortOrderAscIdAsc(Long followerId);

	List<FollowLink> findByFollowerIdAndState(Long followerId, FollowLink.State state);

	/**
	 * Returns null when the user does not follow the calendar.
	 */
	FollowLink findByCalendarIdAndFollowerId(Long calendarId, Long followerId);

	List<FollowLink> findByIdIn(Collection<Long> ids);

	void deleteByCalendarId(Long calendarId);
}
