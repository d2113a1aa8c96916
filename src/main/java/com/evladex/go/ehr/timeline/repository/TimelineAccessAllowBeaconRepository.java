/*
 * Reads a workplace's beacons, either as one page of a single workplace for listing or as all
 * beacons of several workplaces, for duplicate checks and cascade deletes.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowBeacon;

public interface TimelineAccessAllowBeaconRepository extends JpaRepository<TimelineAccessAllowBeacon, Long> {

	Page<TimelineAccessAllowBeacon> findByWorkPlaceId(Long workPlaceId, Pageable pageable);

	List<TimelineAccessAllowBeacon> findByWorkPlaceIdIn(List<Long> workPlaceIds);
}
