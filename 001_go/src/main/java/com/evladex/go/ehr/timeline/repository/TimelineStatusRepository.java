package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineStatus;

public interface TimelineStatusRepository extends JpaRepository<TimelineStatus, Long> {

	List<TimelineStatus> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);
}
