/*
 * Converts OpenAPI event requests and answers between string times and EventModel, and passes them
 * to EventWebService. Every method first resolves the requester, then calls the web service with
 * the account id and the calendar from the path. Times in both directions use one strict pattern,
 * so text the pattern rejects fails with IllegalArgumentException before anything is written.
 */
package com.evladex.go.calendar.openapi2.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.openapi2.model.EventCreateV1Model;
import com.evladex.go.calendar.openapi2.model.EventUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.EventV1Model;
import com.evladex.go.calendar.service.EventWebService;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;

import lombok.RequiredArgsConstructor;

/**
 * Events through the OpenAPI, as the requester reads and writes them in the calendar; times are
 * local times of the server, as "yyyy-MM-dd HH:mm".
 */
@Service
@Transactional
@RequiredArgsConstructor
public class EventOpenApiService {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private final EventWebService eventWebService;
	private final OpenApiRequesterService requesterService;

	public EventV1Model create(Long accountId, Long calendarId, EventCreateV1Model model) {
		requesterService.getRequester(accountId);
		EventModel event = toModel(model);
		// The calendar comes from the path, not the body, whose model has no calendar field.
		event.setCalendarId(calendarId);
		return toV1Model(eventWebService.create(accountId, event));
	}

	@Transactional(readOnly = true)
	public EventV1Model get(Long accountId, Long calendarId, String eventId) {
		requesterService.getRequester(accountId);
		return toV1Model(eventWebService.get(accountId, calendarId, eventId));
	}

	public EventV1Model update(Long accountId, Long calendarId, String eventId, EventUpdateV1Model model, String recurChangeType) {
		requesterService.getRequester(accountId);
		EventModel event = toModel(model);
		// The path id may name one instance of a repeating event; recurChangeType is passed on as
		// text.
		event.setId(eventId);
		return toV1Model(eventWebService.update(accountId, calendarId, event, recurChangeType));
	}

	public void delete(Long accountId, Long calendarId, String eventId, String recurChangeType) {
		requesterService.getRequester(accountId);
		eventWebService.delete(accountId, calendarId, eventId, recurChangeType);
	}

	/** The event instances of the calendars between the times. */
	@Transactional(readOnly = true)
	public List<EventV1Model> list(Long accountId, List<Long> calendarIds, String timeMin, String timeMax) {
		requesterService.getRequester(accountId);
		// timeMin and timeMax are parsed with the same strict pattern as event times, e.g.
		// "2021-06-01 00:00".
		return eventWebService.findInstances(calendarIds, eventWebService.getAttendeeIds(accountId, calendarIds, false), parse(timeMin), parse(timeMax))
				.stream().map(EventOpenApiService::toV1Model).collect(Collectors.toList());
	}

	private static EventModel toModel(EventCreateV1Model model) {
		EventModel event = new EventModel();
		event.setSummary(model.getSummary());
		event.setLocation(model.getLocation());
		event.setDescription(model.getDescription());
		event.setStartTime(parse(model.getStartTime()));
		event.setEndTime(parse(model.getEndTime()));
		event.setAllDay(model.isAllDay());
		event.setRecurrence(model.getRecurrence());
		// Each attendee is built with only its id set.
		model.getAttendeeIds().forEach(userId -> event.getAttendees().add(new SimpleUserModel(userId, null)));
		return event;
	}

	private static EventV1Model toV1Model(EventModel event) {
		EventV1Model model = new EventV1Model();
		model.setId(event.getId());
		model.setCalendarId(event.getCalendarId());
		model.setSummary(event.getSummary());
		model.setLocation(event.getLocation());
		model.setDescription(event.getDescription());
		// A new SimpleDateFormat per call, since the class keeps parse state and is not safe to
		// share across threads in this singleton service.
		model.setStartTime(new SimpleDateFormat(TIME_FORMAT).format(event.getStartTime()));
		model.setEndTime(new SimpleDateFormat(TIME_FORMAT).format(event.getEndTime()));
		model.setAllDay(event.isAllDay());
		model.setRecurrence(event.getRecurrence());
		model.setAttendeeIds(event.getAttendees().stream().map(SimpleUserModel::getId).collect(Collectors.toList()));
		// An event without a creator answers with a null creatorId.
		model.setCreatorId(event.getCreator() == null ? null : event.getCreator().getId());
		return model;
	}

	/** The local time of the text; IllegalArgumentException when it is not one. */
	private static Date parse(String text) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		// Non-lenient parsing rejects out-of-range fields such as "2021-02-30 09:00" instead of
		// rolling them over to March 2.
		format.setLenient(false);
		try {
			// String.valueOf turns a null text into "null", which fails to parse, so a missing
			// time also ends as IllegalArgumentException rather than a NullPointerException.
			return format.parse(String.valueOf(text));
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a time (" + TIME_FORMAT + "): " + text);
		}
	}
}
