/*
 * Derived queries list calendars by owner, or by company and type, sorted by sortOrder with ties
 * broken by id.
 */
package com.evladex.go.calendar.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.calendar.domain.Calendar;

public interface CalendarRepository extends JpaRepository<Calendar, Long> {

	List<Calendar> findByOwnerIdOrderBySortOrderAscIdAsc(Long ownerId);

	List<Calendar> findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(Long companyId, Calendar.Type type);
}
