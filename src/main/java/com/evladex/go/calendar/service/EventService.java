package com.evladex.go.calendar.service;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.exception.InvalidInstanceDateException;
import com.evladex.go.calendar.exception.InvalidRecurrenceRule;
import com.evladex.go.calendar.exception.NotFoundEventException;
import com.evladex.go.calendar.repository.EventRepository;

/**
 * Events as rows and as instances: an event id is the row's id, or for one instance of a repeating
 * event the row's id, "_" and the instance's date (yyyyMMdd, in the server's time zone). The
 * instances are the dates the iCalendar rule names, less the excluded ones.
 */
@Service
@Transactional(readOnly = true)
public class EventService {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private static final String INSTANCE_SEPARATOR = "_";

	@Autowired private EventRepository eventRepository;
	@Autowired private CalendarWebService calendarWebService;

	/** The event (or holiday) of the row id. */
	public Event get(Long id) {
		Event event = id == null ? null : eventRepository.findOne(id);
		if (event == null) {
			throw new NotFoundEventException("no event " + id);
		}
		return event;
	}

	/** The event an event id names, the row's or an instance's. */
	public Event get(String eventId) {
		try {
			return get(Long.valueOf(eventId.split(INSTANCE_SEPARATOR)[0]));
		} catch (NumberFormatException e) {
			throw new NotFoundEventException("no event " + eventId);
		}
	}

	/** The start of the instance an event id names; null for an id of the event itself. */
	public Date getInstanceStart(Event event, String eventId) {
		if (!eventId.contains(INSTANCE_SEPARATOR)) {
			return null;
		}
		try {
			LocalDate day = LocalDate.parse(eventId.substring(eventId.indexOf(INSTANCE_SEPARATOR) + 1), DAY);
			Date dayStart = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
			Date dayEnd = Date.from(day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
			for (Date start : getInstanceStarts(event, dayStart, dayEnd)) {
				if (!start.before(dayStart)) {
					return start;
				}
			}
		} catch (DateTimeParseException e) {
			// no date: no instance
		}
		throw new InvalidInstanceDateException("the event has no instance " + eventId);
	}

	/** The starts of the event's instances that take place within min and max. */
	public List<Date> getInstanceStarts(Event event, Date min, Date max) {
		long duration = event.getEndTime().getTime() - event.getStartTime().getTime();
		if (event.getRecurrence() == null) {
			return overlaps(event.getStartTime(), duration, min, max) ? Collections.singletonList(event.getStartTime()) : Collections.emptyList();
		}
		List<String> excluded = event.getExDates() == null ? Collections.emptyList() : Arrays.asList(event.getExDates().split(","));
		List<Date> starts = new ArrayList<>();
		for (net.fortuna.ical4j.model.Date date : getRecur(event.getRecurrence()).getDates(new DateTime(event.getStartTime()),
				new DateTime(min.getTime() - duration), new DateTime(max), Value.DATE_TIME)) {
			if (overlaps(date, duration, min, max) && !excluded.contains(day(date))) {
				starts.add(new Date(date.getTime()));
			}
		}
		return starts;
	}

	/** The models of the event's instances within min and max (the event itself when it does not repeat). */
	public List<EventModel> toInstanceModels(Event event, Date min, Date max) {
		return getInstanceStarts(event, min, max).stream().map(start -> toModel(event, event.getRecurrence() == null ? null : start))
				.collect(Collectors.toList());
	}

	/** The rule of the text; InvalidRecurrenceRule when it is none. */
	public Recur getRecur(String rule) {
		try {
			return new Recur(rule);
		} catch (ParseException | IllegalArgumentException e) {
			throw new InvalidRecurrenceRule("not a repeat rule: " + rule);
		}
	}

	/** The model of the event, or of its instance starting at instanceStart. */
	public EventModel toModel(Event event, Date instanceStart) {
		EventModel model = new EventModel();
		model.setId(instanceStart == null ? event.getId().toString() : event.getId() + INSTANCE_SEPARATOR + day(instanceStart));
		model.setCalendarId(event.getCalendarId());
		model.setType(event.getType().name());
		model.setSummary(event.getSummary());
		model.setLocation(event.getLocation());
		model.setDescription(event.getDescription());
		Date start = instanceStart == null ? event.getStartTime() : instanceStart;
		model.setStartTime(start);
		model.setEndTime(new Date(start.getTime() + event.getEndTime().getTime() - event.getStartTime().getTime()));
		model.setAllDay(event.isAllDay());
		model.setRecurrence(event.getRecurrence());
		event.getAttendeeIds().forEach(userId -> model.getAttendees().add(calendarWebService.toUserModel(userId)));
		model.setCreator(event.getCreatorId() == null ? null : calendarWebService.toUserModel(event.getCreatorId()));
		model.setCreatedAt(event.getCreatedAt());
		model.setUpdatedAt(event.getUpdatedAt());
		return model;
	}

	static String day(Date date) {
		return DAY.format(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()));
	}

	private static boolean overlaps(Date start, long duration, Date min, Date max) {
		return start.before(max) && (start.getTime() + duration > min.getTime() || !start.before(min));
	}
}
