/*
 * Reads a user's approvals whose base-date string falls within the inclusive bounds, ordered by
 * start time.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineApproval;

public interface TimelineApprovalRepository extends JpaRepository<TimelineApproval, Long> {

	List<TimelineApproval> findByUserIdAndBaseDateBetweenOrderByStartAt(Long userId, String from, String to);
}
