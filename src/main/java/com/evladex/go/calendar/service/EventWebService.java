/*
 * Serves the calendar screens' event requests on top of EventService, which resolves an event id
 * to its stored event and instance start and turns events into models. Access is checked first:
 * getEvent makes sure the event lies in the calendar named by the request, then getReadable or
 * getWritable asks CalendarWebService about that calendar. Writes go through change, which either
 * rewrites the whole event through copy, or cuts the repeating event with cut and adds a new event
 * for the changed part through newEvent. Creates, updates, moves and comments add rows to the
 * event log, and every change to an event also reaches CalendarIndexImportService. Lists expand
 * each event found into its instances within the range and sort them all by start.
 */
package com.evladex.go.calendar.service;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Year;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.domain.EventComment;
import com.evladex.go.calendar.domain.EventLog;
import com.evladex.go.calendar.domain.RecurChange;
import com.evladex.go.calendar.domain.model.EventDailyScheduleModel;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.EventAuthorizationException;
import com.evladex.go.calendar.exception.InvalidAttendeeException;
import com.evladex.go.calendar.exception.NotFoundEventException;
import com.evladex.go.calendar.repository.EventCommentRepository;
import com.evladex.go.calendar.repository.EventLogRepository;
import com.evladex.go.calendar.repository.EventRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.exception.InvalidIso8601Exception;
import com.evladex.go.core.service.UserService;
import com.evladex.go.todo.service.TodoWebService;

/**
 * Events of calendars: reading them (the calendar's readers, its attendees and its maker), writing
 * them (the calendar's writers), a repeating one all at once, from an instance on, or one instance
 * only; their change log and comments; the holidays of a year and the users' days.
 */
@Service
@Transactional
public class EventWebService {

	/** The owner type of the comments' attachments. */
	public static final String COMMENT_ATTACH_OWNER = "calendar.comment";

	@Autowired private EventRepository eventRepository;
	@Autowired private EventCommentRepository eventCommentRepository;
	@Autowired private EventLogRepository eventLogRepository;
	@Autowired private EventService eventService;
	@Autowired private CalendarWebService calendarWebService;
	/**
	 * Kept in step with event writes: indexEvent after a save or a cut, removeEvent after a
	 * delete.
	 */
	@Autowired private CalendarIndexImportService calendarIndexImportService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private MessageSourceHelper messageSourceHelper;
	@Autowired private UserService userService;

	@Transactional(readOnly = true)
	public EventModel get(Long actorId, Long calendarId, String eventId) {
		// The event id may name an instance of a repeating event; getInstanceStart gives that
		// instance's start, or null when the id names no instance (as delete's check relies on),
		// and toModel builds the model for that instance.
		Event event = getReadable(actorId, calendarId, eventId);
		return eventService.toModel(event, eventService.getInstanceStart(event, eventId));
	}

	/** The event's changes, newest first. */
	@Transactional(readOnly = true)
	public PageModel<ActionLogModel> getLogList(Long actorId, Long calendarId, String eventId, int page, int offset) {
		Event event = getReadable(actorId, calendarId, eventId);
		// The log is keyed by the stored event's id, so all instances of a repeating event share
		// one log; page goes straight into PageRequest, which counts pages from zero.
		return TodoWebService.toPageModel(eventLogRepository.findByEventIdOrderByIdDesc(event.getId(), new PageRequest(page, offset)), this::toLogModel);
	}

	/** The event instances of the calendar within the ISO 8601 times. */
	@Transactional(readOnly = true)
	public List<EventModel> getList(Long actorId, Long calendarId, String timeMin, String timeMax) {
		return getListByCalendarIds(actorId, Collections.singletonList(calendarId), timeMin, timeMax, false);
	}

	/**
	 * The event instances of the calendars within the ISO 8601 times; with includingAttendees also
	 * those the calendars' owners attend.
	 */
	@Transactional(readOnly = true)
	public List<EventModel> getListByCalendarIds(Long actorId, List<Long> calendarIds, String timeMin, String timeMax, boolean includingAttendees) {
		// Arguments run left to right, so read access is checked for every calendar before either
		// time is parsed or any query runs; one unreadable calendar fails the whole list.
		return findInstances(calendarIds, getAttendeeIds(actorId, calendarIds, includingAttendees), parseIso(timeMin), parseIso(timeMax));
	}

	/**
	 * The owners of the calendars when includingAttendees, else none; EventAuthorizationException
	 * when the user does not read one of them.
	 */
	public List<Long> getAttendeeIds(Long actorId, List<Long> calendarIds, boolean includingAttendees) {
		List<Long> attendeeIds = new ArrayList<>();
		// The read check runs for every calendar even when includingAttendees is false; a calendar
		// with no owner adds no attendee id.
		for (Long calendarId : calendarIds) {
			Calendar calendar = calendarWebService.getCalendar(calendarId);
			if (!calendarWebService.canRead(actorId, calendar)) {
				throw new EventAuthorizationException("the calendar is not readable: " + calendarId);
			}
			if (includingAttendees && calendar.getOwnerId() != null) {
				attendeeIds.add(calendar.getOwnerId());
			}
		}
		return attendeeIds;
	}

	/** The user's event instances of today (of his calendars and those he attends), by start. */
	@Transactional(readOnly = true)
	public PageModel<EventModel> getTodayListOfUser(Long userId, Long companyId, int page, int offset) {
		// Today is the server's local date, taken from its midnight to the next midnight in the
		// system time zone.
		LocalDate today = LocalDate.now();
		List<EventModel> events = findUserInstances(userId, toDate(today), toDate(today.plusDays(1)));
		// Paging is done in memory over the full sorted list: with 25 events and offset 10, page 2
		// gives subList(20, 25) and page 3 gives subList(25, 25), an empty page, so a page past
		// the end does not throw.
		List<EventModel> content = events.subList(Math.min(page * offset, events.size()), Math.min((page + 1) * offset, events.size()));
		// subList is only a view of events, so it is copied into its own list before it is
		// returned.
		return new PageModel<>(new ArrayList<>(content), new PageInfo(page, offset, events.size()));
	}

	/** Adds the event to its calendar, or to the user's default calendar when it names none. */
	public EventModel create(Long actorId, EventModel model) {
		// A missing calendar id falls back to the actor's default calendar; the write check then
		// applies to whichever calendar was picked.
		Calendar calendar = model.getCalendarId() == null ? calendarWebService.getDefaultCalendar(actorId)
				: calendarWebService.getCalendar(model.getCalendarId());
		if (!calendarWebService.canWrite(actorId, calendar)) {
			throw new EventAuthorizationException("the calendar is not writable: " + calendar.getId());
		}
		// The chosen id is written back so copy sets it on the new event; since a new event has no
		// calendar id yet, copy checks write access on it once more.
		model.setCalendarId(calendar.getId());
		Event event = newEvent(actorId, calendar.getCompanyId(), model);
		return eventService.toModel(event, null);
	}

	/**
	 * Changes the event model.id: for an instance of a repeating event, with recurChangeType
	 * instance that instance only, with after it and those after it, else (all) the whole event,
	 * moved as the instance was moved.
	 */
	public EventModel update(Long actorId, Long calendarId, EventModel model, String recurChangeType) {
		RecurChange change = RecurChange.parse(recurChangeType);
		if (model.getId() == null) {
			throw new NotFoundEventException("no event id");
		}
		Event event = getWritable(actorId, calendarId, model.getId());
		// The model's new times are those of the instance named by model.getId(), so its start is
		// passed along for change to shift the whole event or to cut at it.
		return change(actorId, event, eventService.getInstanceStart(event, model.getId()), model, change, "update");
	}

	/** Moves the event (or only the instance) to the model's times and calendar. */
	public EventModel move(Long actorId, Long calendarId, String eventId, EventModel model) {
		Event event = getWritable(actorId, calendarId, eventId);
		Date instanceStart = eventService.getInstanceStart(event, eventId);
		// The moved model starts as the stored instance (or event) itself; only the times and,
		// when given, the calendar come from the request.
		EventModel moved = eventService.toModel(event, instanceStart);
		moved.setStartTime(model.getStartTime());
		moved.setEndTime(model.getEndTime());
		if (model.getCalendarId() != null) {
			moved.setCalendarId(model.getCalendarId());
		}
		// Moves always use INSTANCE: a moved instance of a repeating event becomes an event of its
		// own, while an id that names no instance gives instanceStart null and change moves the
		// whole event.
		return change(actorId, event, instanceStart, moved, RecurChange.INSTANCE, "move");
	}

	/** Deletes the event, or (recurChangeType instance or after) the instance, or it and those after it. */
	public void delete(Long actorId, Long calendarId, String eventId, String recurChangeType) {
		RecurChange change = RecurChange.parse(recurChangeType);
		Event event = getWritable(actorId, calendarId, eventId);
		Date instanceStart = eventService.getInstanceStart(event, eventId);
		// INSTANCE and AFTER need an instance id to cut at; with an event id and ALL or no type
		// the whole event is removed below.
		if (instanceStart == null && (change == RecurChange.INSTANCE || change == RecurChange.AFTER)) {
			throw new InvalidArgumentException("recurChangeType " + recurChangeType + " needs the id of an instance");
		}
		// AFTER on the first instance also counts as whole (see isWhole), so the event is removed
		// rather than cut before its own start.
		if (isWhole(event, instanceStart, change)) {
			removeEvent(event);
			return;
		}
		// Otherwise the event stays, with only its exception dates or its rule's end changed; no
		// log row is written for this.
		cut(event, instanceStart, change);
		calendarIndexImportService.indexEvent(event);
	}

	public CommentModel addComment(Long actorId, Long calendarId, String eventId, CommentModel model) throws IOException {
		// Commenting needs read access only, so attendees and the event's creator may comment even
		// without access to the calendar.
		Event event = getReadable(actorId, calendarId, eventId);
		// A comment needs non-blank text or at least one attachment.
		if ((model.getContent() == null || model.getContent().trim().isEmpty()) && model.getAttaches().isEmpty()) {
			throw new BadRequestException("an empty comment");
		}
		EventComment comment = new EventComment();
		comment.setEventId(event.getId());
		comment.setThread(model.getThread());
		comment.setContent(model.getContent());
		comment.setWriterId(actorId);
		// Saved before the attachments because the comment's id is the owner id they are stored
		// under.
		comment = eventCommentRepository.save(comment);
		saveAttaches(model, comment, actorId);
		log(event, actorId, "comment");
		return toCommentModel(comment);
	}

	public CommentModel updateComment(Long actorId, Long commentId, CommentModel model) throws IOException {
		// Only the comment's writer may change it; the event and calendar are not looked at.
		EventComment comment = getOwnComment(actorId, commentId);
		comment.setContent(model.getContent());
		comment.setUpdatedAt(new Date());
		// Only attachments with a path are added; files the comment already has are not deleted
		// here.
		saveAttaches(model, comment, actorId);
		return toCommentModel(comment);
	}

	public void removeComment(Long actorId, Long commentId) {
		EventComment comment = getOwnComment(actorId, commentId);
		// The files go before the row, both keyed by the comment id.
		attachFileHelper.deleteAttachFiles(COMMENT_ATTACH_OWNER, commentId);
		eventCommentRepository.delete(comment);
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getComments(Long actorId, Long calendarId, String eventId) {
		Event event = getReadable(actorId, calendarId, eventId);
		// Comments come oldest first, each with its writer and attachments looked up one by one.
		return eventCommentRepository.findByEventIdOrderByIdAsc(event.getId()).stream().map(this::toCommentModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public AttachFile getCommentAttachFile(Long actorId, Long calendarId, String eventId, long commentId, long attachId) {
		Event event = getReadable(actorId, calendarId, eventId);
		EventComment comment = eventCommentRepository.findOne(commentId);
		// A comment of another event is treated like a missing one, so a readable event cannot be
		// used to reach another event's comment files.
		AttachFile attach = comment == null || !comment.getEventId().equals(event.getId()) ? null
				: attachFileHelper.getAttachFile(COMMENT_ATTACH_OWNER, commentId, attachId);
		if (attach == null) {
			throw new NotFoundException("no attachment " + attachId + " of the comment " + commentId);
		}
		return attach;
	}

	/** The company's holidays and anniversaries in the year (the yearly ones on their date of that year). */
	@Transactional(readOnly = true)
	public List<EventModel> getHolidayEventModelsByYear(int year, Long userId, Long companyId) {
		// The year runs from midnight of 1 January to midnight of 1 January of the next year in
		// the server's time zone, and each holiday is expanded into its instances within that span
		// before all are sorted by start.
		Date min = toDate(Year.of(year).atDay(1));
		Date max = toDate(Year.of(year + 1).atDay(1));
		return sorted(eventRepository.findByCompanyIdAndTypeIn(companyId, Arrays.asList(Event.Type.HOLIDAY, Event.Type.ANNIVERSARY), new Sort("id"))
				.stream().flatMap(event -> eventService.toInstanceModels(event, min, max).stream()).collect(Collectors.toList()));
	}

	/** Each user's event instances of the day (yyyy-MM-dd), of his calendars and those he attends. */
	@Transactional(readOnly = true)
	public List<EventDailyScheduleModel> getEventsByDateAndUsers(List<Long> userIds, String checkDate) {
		LocalDate day;
		try {
			// Only ISO dates such as 2024-05-01 parse; any other text becomes a
			// BadRequestException rather than an unchecked parse error.
			day = LocalDate.parse(checkDate);
		} catch (DateTimeParseException e) {
			throw new BadRequestException("not a date (yyyy-MM-dd): " + checkDate);
		}
		// One EventDailyScheduleModel per entry of userIds, in that order, with one user lookup
		// and one query each.
		return userIds.stream().map(userId -> new EventDailyScheduleModel(calendarWebService.toUserModel(userId),
				findUserInstances(userId, toDate(day), toDate(day.plusDays(1))))).collect(Collectors.toList());
	}

	// ---- shared with the other calendar services ----

	/** The instances within min and max of the events of the calendars and of those the users attend, by start. */
	public List<EventModel> findInstances(Collection<Long> calendarIds, Collection<Long> attendeeIds, Date min, Date max) {
		List<Long> calendars = new ArrayList<>(calendarIds);
		// The appended -1 keeps each list non-empty when handed to findInRange, even when no
		// calendar or no attendee is given.
		calendars.add(-1L);
		List<Long> attendees = new ArrayList<>(attendeeIds);
		attendees.add(-1L);
		// findInRange loads the events for the calendars and attendees within min and max;
		// toInstanceModels expands each into its instances there, and sorted orders all of them by
		// start.
		return sorted(eventRepository.findInRange(calendars, attendees, min, max).stream()
				.flatMap(event -> eventService.toInstanceModels(event, min, max).stream()).collect(Collectors.toList()));
	}

	/** The user's instances: of his own calendars and of the events he attends. */
	public List<EventModel> findUserInstances(Long userId, Date min, Date max) {
		// The user id goes in as the only attendee, so events he attends in calendars that are not
		// his own are included too.
		return findInstances(calendarWebService.getOwnCalendarIds(userId), Collections.singletonList(userId), min, max);
	}

	/** Adds the event as model says (its times, its calendar's), made by the actor. */
	public Event newEvent(Long actorId, Long companyId, EventModel model) {
		Event event = new Event();
		event.setCompanyId(companyId);
		event.setCreatorId(actorId);
		copy(actorId, model, event);
		// Saved before logging and indexing because both use the event's generated id.
		event = eventRepository.save(event);
		log(event, actorId, "create");
		calendarIndexImportService.indexEvent(event);
		return event;
	}

	public void removeEvents(Long calendarId) {
		// Each event of the calendar is removed as removeEvent does, one at a time.
		eventRepository.findByCalendarId(calendarId).forEach(this::removeEvent);
	}

	/** Deletes the event with its comments, their files, and its log. */
	public void removeEvent(Event event) {
		// Comments and their files go first, then the log and the event row; the index entry is
		// removed last, by the event's id.
		for (EventComment comment : eventCommentRepository.findByEventIdOrderByIdAsc(event.getId())) {
			attachFileHelper.deleteAttachFiles(COMMENT_ATTACH_OWNER, comment.getId());
			eventCommentRepository.delete(comment);
		}
		eventLogRepository.deleteByEventId(event.getId());
		eventRepository.delete(event);
		calendarIndexImportService.removeEvent(event.getId());
	}

	/** The time of the ISO 8601 text (e.g. 2024-05-01T09:00:00+09:00). */
	public static Date parseIso(String text) {
		try {
			return DatatypeConverter.parseDateTime(text).getTime();
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new InvalidIso8601Exception("not an ISO 8601 time: " + text);
		}
	}

	public static Date toDate(LocalDate day) {
		// Midnight at the start of the day in the server's default time zone, so one date gives
		// different instants on servers in different zones.
		return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Applies the model either to the whole event or, for an instance, by cutting the repeating
	 * event and adding a new event for the changed part; returns the model of the event that now
	 * holds the change.
	 */
	private EventModel change(Long actorId, Event event, Date instanceStart, EventModel model, RecurChange change, String action) {
		if (isWhole(event, instanceStart, change)) {
			if (instanceStart != null) {
				// The instance's move is carried over to the event's first start: with the event
				// starting at 10:00 on 1 March, the instance at 10:00 on 8 March and the model
				// 11:00 to 12:00 on 8 March, shift and duration are one hour each, so the event
				// becomes 11:00 to 12:00 on 1 March.
				long shift = model.getStartTime().getTime() - instanceStart.getTime();
				long duration = model.getEndTime().getTime() - model.getStartTime().getTime();
				model.setStartTime(new Date(event.getStartTime().getTime() + shift));
				model.setEndTime(new Date(model.getStartTime().getTime() + duration));
			}
			copy(actorId, model, event);
			log(event, actorId, action);
			calendarIndexImportService.indexEvent(event);
			return eventService.toModel(event, null);
		}
		// The original keeps its other instances; the changed part becomes a new event in the
		// model's calendar, or in the original's when the model names none.
		cut(event, instanceStart, change);
		calendarIndexImportService.indexEvent(event);
		if (change == RecurChange.INSTANCE) {
			// An INSTANCE change yields a single event, so the model's recurrence is dropped; for
			// AFTER the model's recurrence starts a new series at the model's start.
			model.setRecurrence(null);
		}
		if (model.getCalendarId() == null) {
			model.setCalendarId(event.getCalendarId());
		}
		return eventService.toModel(newEvent(actorId, event.getCompanyId(), model), null);
	}

	/** Whether a change of the instance concerns the whole event. */
	private static boolean isWhole(Event event, Date instanceStart, RecurChange change) {
		// Whole when the id names no instance, when no type or ALL is given, or when AFTER starts
		// at the first instance, since nothing before it would remain.
		return instanceStart == null || change == null || change == RecurChange.ALL
				|| change == RecurChange.AFTER && instanceStart.equals(event.getStartTime());
	}

	/** Leaves the instance (instance), or it and those after it (after), out of the event. */
	private void cut(Event event, Date instanceStart, RecurChange change) {
		if (change == RecurChange.INSTANCE) {
			// The instance's day, as EventService.day formats it, is appended to the
			// comma-separated exception dates.
			String day = EventService.day(instanceStart);
			event.setExDates(event.getExDates() == null ? day : event.getExDates() + "," + day);
		} else {
			Recur recur = eventService.getRecur(event.getRecurrence());
			// The rule now ends one second before the instance, written in UTC: for an instance at
			// 10:00:00 UTC, UNTIL becomes 09:59:59 UTC, so that instance and all later ones drop
			// out.
			DateTime until = new DateTime(instanceStart.getTime() - 1000);
			until.setUtc(true);
			recur.setUntil(until);
			event.setRecurrence(recur.toString());
		}
		event.setUpdatedAt(new Date());
	}

	private void copy(Long actorId, EventModel model, Event event) {
		// Moving the event to another calendar needs write access there as well.
		if (model.getCalendarId() != null && !model.getCalendarId().equals(event.getCalendarId())) {
			if (!calendarWebService.canWrite(actorId, calendarWebService.getCalendar(model.getCalendarId()))) {
				throw new EventAuthorizationException("the calendar is not writable: " + model.getCalendarId());
			}
			event.setCalendarId(model.getCalendarId());
		}
		// An end equal to the start passes; a missing start or end, or an end before the start,
		// fails.
		if (model.getStartTime() == null || model.getEndTime() == null || model.getEndTime().before(model.getStartTime())) {
			throw new BadRequestException("an event needs a start and an end not before it");
		}
		// A blank recurrence means none; a given one is trimmed and parsed by getRecur, whose
		// result is not kept.
		String recurrence = model.getRecurrence() == null || model.getRecurrence().trim().isEmpty() ? null : model.getRecurrence().trim();
		if (recurrence != null) {
			eventService.getRecur(recurrence);
		}
		// Attendee ids are deduplicated, keeping their first order; each must be an active user of
		// the event's company.
		List<Long> attendeeIds = model.getAttendees().stream().map(SimpleUserModel::getId).distinct().collect(Collectors.toList());
		for (Long userId : attendeeIds) {
			User user = userService.get(userId);
			if (user == null || user.isNotActiveUser() || !user.getCompanyId().equals(event.getCompanyId())) {
				throw new InvalidAttendeeException("not an active user of the company: " + userId);
			}
		}
		// The fields below are written only after the time, recurrence and attendee checks above
		// have passed.
		event.setSummary(model.getSummary());
		event.setLocation(model.getLocation());
		event.setDescription(model.getDescription());
		event.setStartTime(model.getStartTime());
		event.setEndTime(model.getEndTime());
		event.setAllDay(model.isAllDay());
		event.setRecurrence(recurrence);
		event.setAttendeeIds(new ArrayList<>(attendeeIds));
		event.setUpdatedAt(new Date());
	}

	private Event getReadable(Long actorId, Long calendarId, String eventId) {
		Event event = getEvent(calendarId, eventId);
		// Readable when the calendar is, or when the actor attends or created the event, so
		// attendees and creators can open events in calendars they cannot read.
		if (!calendarWebService.canRead(actorId, calendarWebService.getCalendar(calendarId)) && !event.getAttendeeIds().contains(actorId)
				&& !actorId.equals(event.getCreatorId())) {
			throw new EventAuthorizationException("the event is not readable: " + eventId);
		}
		return event;
	}

	private Event getWritable(Long actorId, Long calendarId, String eventId) {
		Event event = getEvent(calendarId, eventId);
		// Writing needs write access to the calendar itself; attending or having created the event
		// is not enough.
		if (!calendarWebService.canWrite(actorId, calendarWebService.getCalendar(calendarId))) {
			throw new EventAuthorizationException("the event is not writable: " + eventId);
		}
		return event;
	}

	private Event getEvent(Long calendarId, String eventId) {
		Event event = eventService.get(eventId);
		// An event of another calendar is reported as not found, so an access check on one
		// calendar cannot reach events of another by their id.
		if (!event.getCalendarId().equals(calendarId)) {
			throw new NotFoundEventException("no event " + eventId + " in the calendar " + calendarId);
		}
		return event;
	}

	private EventComment getOwnComment(Long actorId, Long commentId) {
		EventComment comment = eventCommentRepository.findOne(commentId);
		// A missing comment and another user's comment give the same exception.
		if (comment == null || !actorId.equals(comment.getWriterId())) {
			throw new CalendarAuthorizationException("not a comment of the user: " + commentId);
		}
		return comment;
	}

	/** Keeps the model's files that were uploaded to the temp folder (those with a path) as the comment's. */
	private void saveAttaches(CommentModel model, EventComment comment, Long actorId) throws IOException {
		for (AttachModel attach : model.getAttaches()) {
			if (attach.getPath() != null) {
				attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(),
						COMMENT_ATTACH_OWNER, comment.getId(), actorId);
			}
		}
	}

	private void log(Event event, Long actorId, String action) {
		EventLog log = new EventLog();
		log.setEventId(event.getId());
		log.setActorId(actorId);
		log.setAction(action);
		eventLogRepository.save(log);
	}

	private ActionLogModel toLogModel(EventLog log) {
		ActionLogModel model = new ActionLogModel();
		model.setId(log.getId());
		model.setActor(calendarWebService.toUserModel(log.getActorId()));
		model.setAction(log.getAction());
		// The message key is calendar.log. plus the action (create, update, move or comment),
		// filled in with the actor's name.
		model.setMessage(messageSourceHelper.getMessage("calendar.log." + log.getAction(), model.getActor().getName()));
		model.setCreatedAt(log.getCreatedAt());
		return model;
	}

	private CommentModel toCommentModel(EventComment comment) {
		CommentModel model = new CommentModel();
		model.setId(comment.getId());
		model.setThread(comment.getThread());
		model.setContent(comment.getContent());
		model.setCreator(calendarWebService.toUserModel(comment.getWriterId()));
		model.setCreatedAt(comment.getCreatedAt());
		model.setUpdatedAt(comment.getUpdatedAt());
		model.setAttaches(attachFileHelper.getAttachModels(COMMENT_ATTACH_OWNER, comment.getId()));
		return model;
	}

	private static List<EventModel> sorted(List<EventModel> events) {
		// Sorts the given list in place and returns it, so instances of different events
		// interleave by start time.
		events.sort(Comparator.comparing(EventModel::getStartTime));
		return events;
	}
}
