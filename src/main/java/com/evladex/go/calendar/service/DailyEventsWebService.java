package com.evladex.go.calendar.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.model.DailyEventsModel;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.domain.model.MiniCalendarModel;

/**
 * Events day by day over a month and addWeek weeks before and after it, in the client's time zone
 * (its offset from UTC in minutes, else the server's zone), each day marked when it is a holiday.
 */
@Service
@Transactional(readOnly = true)
public class DailyEventsWebService {

	@Autowired private EventWebService eventWebService;
	@Autowired private CalendarWebService calendarWebService;

	/** The days of the user's own calendars and of the events he attends. */
	public MiniCalendarModel getDailyListOfUser(Long userId, int year, int month, int addWeek, Integer timeZoneOffset) {
		return new MiniCalendarModel(year, month, getDays(userId, year, month, addWeek, timeZoneOffset,
				calendarWebService.getOwnCalendarIds(userId), Collections.singletonList(userId)));
	}

	/** The days of the calendars (and with includingAttendees of the events their owners attend). */
	public List<DailyEventsModel> getDailyListOfCalendar(Long userId, int year, int month, int addWeek, List<Long> calendarIds,
			Boolean includingAttendees, Integer timeZoneOffset) {
		List<Long> attendeeIds = eventWebService.getAttendeeIds(userId, calendarIds, Boolean.TRUE.equals(includingAttendees));
		return getDays(userId, year, month, addWeek, timeZoneOffset, calendarIds, attendeeIds);
	}

	private List<DailyEventsModel> getDays(Long userId, int year, int month, int addWeek, Integer timeZoneOffset, List<Long> calendarIds,
			List<Long> attendeeIds) {
		ZoneId zone = timeZoneOffset == null ? ZoneId.systemDefault() : ZoneOffset.ofTotalSeconds(timeZoneOffset * 60);
		LocalDate first = LocalDate.of(year, month, 1).minusWeeks(addWeek);
		LocalDate end = LocalDate.of(year, month, 1).plusMonths(1).plusWeeks(addWeek);
		Date min = Date.from(first.atStartOfDay(zone).toInstant());
		Date max = Date.from(end.atStartOfDay(zone).toInstant());
		List<EventModel> events = eventWebService.findInstances(calendarIds, attendeeIds, min, max);
		List<EventModel> holidays = new ArrayList<>();
		for (int y = first.getYear(); y <= end.getYear(); y++) {
			holidays.addAll(eventWebService.getHolidayEventModelsByYear(y, userId, calendarWebService.getUser(userId).getCompanyId()));
		}
		List<DailyEventsModel> days = new ArrayList<>();
		for (LocalDate date = first; date.isBefore(end); date = date.plusDays(1)) {
			LocalDate day = date;
			DailyEventsModel daily = new DailyEventsModel(day.toString());
			Date dayStart = Date.from(day.atStartOfDay(zone).toInstant());
			Date dayEnd = Date.from(day.plusDays(1).atStartOfDay(zone).toInstant());
			for (EventModel event : events) {
				if (event.getStartTime().before(dayEnd) && (event.getEndTime().after(dayStart) || !event.getStartTime().before(dayStart))) {
					daily.getEvents().add(event);
				}
			}
			// holidays are all-day dates of the server's zone
			daily.setHoliday(holidays.stream().anyMatch(holiday -> holiday.getType().equals("HOLIDAY")
					&& holiday.getStartTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(day)));
			days.add(daily);
		}
		return days;
	}
}
