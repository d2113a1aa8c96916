/*
 * Reads a user's per-day rows by base-date string, either the single row of one day or all rows of
 * a range.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineOneDay;

public interface TimelineOneDayRepository extends JpaRepository<TimelineOneDay, Long> {

	TimelineOneDay findByUserIdAndBaseDate(Long userId, String baseDate);

	List<TimelineOneDay> findByUserIdAndBaseDateBetween(Long userId, String from, String to);
}
