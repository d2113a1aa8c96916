/*
 * Keeps a company's holidays and anniversaries as all-day Event rows on a single date, repeating
 * by the rule FREQ=YEARLY when marked yearly. The admin list and the CSV download share one query
 * in getHolidays and differ only in the model class they build. Creating checks the type, name and
 * date, and deleting checks that each id is a holiday of the company.
 */
package com.evladex.go.calendar.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.domain.model.AdminEventModel;
import com.evladex.go.calendar.domain.model.EventCsvModel;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.repository.EventRepository;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.exception.ParseException;

/**
 * The company's holidays and anniversaries, which the admin keeps: each on a date, maybe every year.
 */
@Service
@Transactional
public class EventAdminWebService {

	private static final List<Event.Type> HOLIDAY_TYPES = Arrays.asList(Event.Type.HOLIDAY, Event.Type.ANNIVERSARY);

	/**
	 * Stored as the event's recurrence for a yearly holiday.
	 */
	private static final String YEARLY = "FREQ=YEARLY";

	@Autowired private EventRepository eventRepository;
	@Autowired private EventService eventService;

	/** The holidays sorted by date, summary or type, asc or desc. */
	@Transactional(readOnly = true)
	public List<AdminEventModel> getAnniversaryAndHolidayEvents(Long actorId, Long companyId, String sort, String direction) {
		return getHolidays(companyId, sort, direction, AdminEventModel::new);
	}

	@Transactional(readOnly = true)
	public List<EventCsvModel> getHolidayListForCSVDownload(Long actorId, Long companyId, String sort, String direction) {
		return getHolidays(companyId, sort, direction, EventCsvModel::new);
	}

	/** Adds a holiday (type HOLIDAY, the default, or ANNIVERSARY) on the date (yyyy-MM-dd). */
	public AdminEventModel createHoliday(Long actorId, Long companyId, AdminEventModel model) {
		// A missing type means HOLIDAY; a given one is looked up with EnumerationUtil.getNullable
		// and must come out as HOLIDAY or ANNIVERSARY.
		Event.Type type = model.getType() == null ? Event.Type.HOLIDAY : EnumerationUtil.getNullable(Event.Type.class, model.getType());
		if (!HOLIDAY_TYPES.contains(type) || model.getSummary() == null || model.getSummary().trim().isEmpty()) {
			throw new ParseException("a holiday needs a name and the type HOLIDAY or ANNIVERSARY");
		}
		LocalDate day;
		try {
			// String.valueOf turns a null date into "null", which fails to parse, so a missing
			// date also ends in ParseException.
			day = LocalDate.parse(String.valueOf(model.getDate()));
		} catch (DateTimeParseException e) {
			throw new ParseException("not a date (yyyy-MM-dd): " + model.getDate());
		}
		Event event = new Event();
		event.setCompanyId(companyId);
		event.setType(type);
		event.setSummary(model.getSummary().trim());
		event.setStartTime(EventWebService.toDate(day));
		// The event runs from the start of the day to the start of the next.
		event.setEndTime(EventWebService.toDate(day.plusDays(1)));
		event.setAllDay(true);
		event.setRecurrence(model.isYearly() ? YEARLY : null);
		event.setCreatorId(actorId);
		return toModel(eventRepository.save(event), new AdminEventModel());
	}

	public void deleteHolidays(Long companyId, List<Long> ids) {
		for (Long id : ids) {
			Event event = eventService.get(id);
			// An unknown id makes eventService.get throw NotFoundEventException. Other types or
			// another company's events count as missing holidays, and the first failing id stops
			// the loop.
			if (!HOLIDAY_TYPES.contains(event.getType()) || !companyId.equals(event.getCompanyId())) {
				throw new NotFoundCalendarException("no holiday " + id);
			}
			eventRepository.delete(event);
		}
	}

	private <T extends AdminEventModel> List<T> getHolidays(Long companyId, String sort, String direction, Supplier<T> model) {
		// "date" is mapped to startTime; any other name must be summary or type.
		String property = "date".equals(sort) ? "startTime" : sort;
		// fromStringOrNull accepts asc or desc in any case and gives null for anything else, null
		// included.
		Sort.Direction sortDirection = Sort.Direction.fromStringOrNull(direction);
		if (!Arrays.asList("startTime", "summary", "type").contains(property) || sortDirection == null) {
			throw new ParseException("unknown sort: " + sort + " " + direction);
		}
		return eventRepository.findByCompanyIdAndTypeIn(companyId, HOLIDAY_TYPES, new Sort(sortDirection, property)).stream()
				.map(event -> toModel(event, model.get())).collect(Collectors.toList());
	}

	private static <T extends AdminEventModel> T toModel(Event event, T model) {
		model.setId(event.getId());
		model.setSummary(event.getSummary());
		model.setDate(event.getStartTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString());
		model.setType(event.getType().name());
		// Any recurrence counts as yearly; createHoliday stores either FREQ=YEARLY or no rule.
		model.setYearly(event.getRecurrence() != null);
		return model;
	}
}
