/*
 * Pages through an event's change log with the highest id first, and removes every log row of one
 * event at once.
 */
package com.evladex.go.calendar.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.calendar.domain.EventLog;

public interface EventLogRepository extends JpaRepository<EventLog, Long> {

	Page<EventLog> findByEventIdOrderByIdDesc(Long eventId, Pageable pageable);

	void deleteByEventId(Long eventId);
}
