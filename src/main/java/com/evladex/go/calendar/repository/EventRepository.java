/*
 * Spring Data queries for events by calendar, company and type, CalDAV uid, creation window and
 * ids, plus one JPQL range query.
 */
package com.evladex.go.calendar.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.calendar.domain.Event;

public interface EventRepository extends JpaRepository<Event, Long> {

	/** The events of the calendars, and those the users attend, that may have an instance before max. */
	@Query("select distinct e from Event e left join e.attendeeIds a where (e.calendarId in ?1 or a in ?2)"
			+ " and e.startTime < ?4 and (e.recurrence is not null or e.endTime > ?3)")
	List<Event> findInRange(Collection<Long> calendarIds, Collection<Long> attendeeIds, Date min, Date max);

	List<Event> findByCompanyIdAndTypeIn(Long companyId, Collection<Event.Type> types, Sort sort);

	List<Event> findByCalendarId(Long calendarId);

	/**
	 * Returns null when no event of the calendar has the uid.
	 */
	Event findByCalendarIdAndUid(Long calendarId, String uid);

	List<Event> findByCreatedAtBetweenAndTypeOrderByIdAsc(Date from, Date to, Event.Type type, Pageable pageable);

	List<Event> findByIdIn(Collection<Long> ids);
}
