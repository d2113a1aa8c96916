/*
 * Lists an event's comments in id order; replies are linked only through their thread field, not
 * nested.
 */
package com.evladex.go.calendar.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.calendar.domain.EventComment;

public interface EventCommentRepository extends JpaRepository<EventComment, Long> {

	List<EventComment> findByEventIdOrderByIdAsc(Long eventId);
}
