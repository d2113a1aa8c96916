/*
 * Lists the timeline groups of a company that are not flagged as deleted.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineGroup;

public interface TimelineGroupRepository extends JpaRepository<TimelineGroup, Long> {

	List<TimelineGroup> findByCompanyIdAndDeletedFalse(Long companyId);
}
