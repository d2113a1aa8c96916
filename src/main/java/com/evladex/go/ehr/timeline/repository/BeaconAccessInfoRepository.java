/*
 * Reads kept beacon meetings within a time window, sorted first by user and then by time of
 * meeting.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.BeaconAccessInfo;

public interface BeaconAccessInfoRepository extends JpaRepository<BeaconAccessInfo, Long> {

	/** The accesses from..to, by user and time. */
	List<BeaconAccessInfo> findByAccessedAtBetweenOrderByUserIdAscAccessedAtAsc(Date from, Date to);
}
