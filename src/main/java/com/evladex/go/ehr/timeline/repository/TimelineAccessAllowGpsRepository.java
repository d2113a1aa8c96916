/*
 * Reads a workplace's permitted positions, either as one page of a single workplace for listing or
 * as all positions of several workplaces, for cascade deletes.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowGps;

public interface TimelineAccessAllowGpsRepository extends JpaRepository<TimelineAccessAllowGps, Long> {

	Page<TimelineAccessAllowGps> findByWorkPlaceId(Long workPlaceId, Pageable pageable);

	List<TimelineAccessAllowGps> findByWorkPlaceIdIn(List<Long> workPlaceIds);
}
