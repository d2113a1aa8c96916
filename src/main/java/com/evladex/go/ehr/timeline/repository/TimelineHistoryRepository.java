/*
 * Reads timeline records: those created in a window whose position is present but not yet
 * encrypted, or one user's records over a base-date range in event order.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineHistory;

public interface TimelineHistoryRepository extends JpaRepository<TimelineHistory, Long> {

	List<TimelineHistory> findByCreatedAtBetweenAndGpsEncryptedFalseAndGpsIsNotNull(Date start, Date end);

	List<TimelineHistory> findByUserIdAndBaseDateBetweenOrderByEventAt(Long userId, String from, String to);
}
