/*
 * Lists the workplaces of a company in ascending id order.
 */
package com.evladex.go.ehr.timeline.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.timeline.domain.TimelineWorkPlace;

public interface TimelineWorkPlaceRepository extends JpaRepository<TimelineWorkPlace, Long> {

	List<TimelineWorkPlace> findByCompanyIdOrderByIdAsc(Long companyId);
}
