/*
 * Keeps users' and companies' calendars and decides access to them. canWrite grants a user
 * calendar to its owner and a company calendar to anyone in its company, and canRead adds
 * calendars whose follow link the owner accepted. Changes go through getWritable or the
 * company-calendar lookups, which throw on a missing calendar or refused access. Sort orders
 * within a user's or a company's list run 0..n-1: new calendars are appended at the count, and
 * moveTo and reorder renumber the whole list. CalendarFollowWebService also uses moveTo, reorder
 * and the user and model helpers.
 */
package com.evladex.go.calendar.service;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.FollowLink;
import com.evladex.go.calendar.domain.model.CalendarModel;
import com.evladex.go.calendar.domain.model.CompanyCalendarModel;
import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.calendar.repository.FollowLinkRepository;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.InvalidMoveSequenceException;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.UserService;

/**
 * Calendars: a user's own (a default one is made when he first needs it) and the company's. A
 * user reads his own, his company's and those whose owner accepted his follow; he changes his own
 * and his company's. Also the access rules and conversions the other calendar services share.
 */
@Service
@Transactional
public class CalendarWebService {

	private static final String DEFAULT_NAME = "My calendar";

	@Autowired private CalendarRepository calendarRepository;
	@Autowired private FollowLinkRepository followLinkRepository;
	@Autowired private EventWebService eventWebService;
	@Autowired private UserService userService;

	/** The calendars of the user userId, of the actor's company (with a default one made if he has none). */
	public List<CalendarModel> getList(Long actorId, Long userId) {
		// Both users must exist and share a company; a user of another company gets the same
		// NotFoundUserException as a missing one.
		if (!getUser(userId).getCompanyId().equals(getUser(actorId).getCompanyId())) {
			throw new NotFoundUserException("no user " + userId + " in the company");
		}
		// Runs before the query, so the list always holds at least the user's default calendar.
		getDefaultCalendar(userId);
		return toModels(calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(userId), CalendarModel::new);
	}

	public CalendarModel create(Long actorId, CalendarModel model) {
		User actor = getUser(actorId);
		Calendar calendar = new Calendar();
		calendar.setCompanyId(actor.getCompanyId());
		calendar.setOwnerId(actorId);
		// Appended last: with own calendars at 0, 1 and 2 the new one gets 3.
		calendar.setSortOrder(calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(actorId).size());
		// Only name, colour and description come from the model; owner, company and sort order are
		// set here.
		copy(model, calendar);
		return toModel(calendarRepository.save(calendar), new CalendarModel());
	}

	public CalendarModel update(Long actorId, CalendarModel model) {
		Calendar calendar = getWritable(actorId, model.getId());
		copy(model, calendar);
		return toModel(calendar, new CalendarModel());
	}

	@Transactional(readOnly = true)
	public CalendarModel get(Long actorId, Long calendarId) {
		Calendar calendar = getCalendar(calendarId);
		if (!canRead(actorId, calendar)) {
			throw new CalendarAuthorizationException("the calendar is not readable: " + calendarId);
		}
		return toModel(calendar, new CalendarModel());
	}

	/** Puts the user's calendar model.id at the place model.sortOrder of his list. */
	public CalendarModel move(Long actorId, CalendarModel model) {
		Calendar calendar = getWritable(actorId, model.getId());
		// A company calendar moves among its company's calendars and a user calendar among the
		// actor's own; getWritable has already checked that the actor owns it or shares its
		// company.
		List<Calendar> calendars = calendar.getType() == Calendar.Type.COMPANY
				? calendarRepository.findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(calendar.getCompanyId(), Calendar.Type.COMPANY)
				: calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(actorId);
		moveTo(calendars, calendar, model.getSortOrder(), Calendar::setSortOrder);
		return toModel(calendar, new CalendarModel());
	}

	/** Puts the user's calendars in the order of the ids (each of them once). */
	public List<CalendarModel> bulkMove(Long actorId, List<Long> calendarIds) {
		// Covers only the actor's own calendars; company calendars are ordered with changeSort.
		return toModels(reorder(calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(actorId), Calendar::getId, Calendar::setSortOrder,
				calendarIds), CalendarModel::new);
	}

	public void delete(Long actorId, Long calendarId) {
		remove(getWritable(actorId, calendarId));
	}

	public void bulkDelete(Long actorId, List<Long> calendarIds) {
		// Stops at the first calendar that is missing or not writable; later ids are not reached.
		for (Long calendarId : calendarIds) {
			delete(actorId, calendarId);
		}
	}

	public CompanyCalendarModel createByCompany(Long companyId, CompanyCalendarModel model) {
		Calendar calendar = new Calendar();
		calendar.setCompanyId(companyId);
		calendar.setType(Calendar.Type.COMPANY);
		// New company calendars go after the existing ones: with 4 of them the new one gets 4.
		calendar.setSortOrder(calendarRepository.findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(companyId, Calendar.Type.COMPANY).size());
		copy(model, calendar);
		return toModel(calendarRepository.save(calendar), new CompanyCalendarModel());
	}

	@Transactional(readOnly = true)
	public CompanyCalendarModel getCompanyCalendar(Long companyId, Long calendarId) {
		return toModel(getCompanyCalendarEntity(companyId, calendarId), new CompanyCalendarModel());
	}

	public CompanyCalendarModel updateCompanyCalendar(Long calendarId, CompanyCalendarModel model) {
		// Found by id and checked to be of type COMPANY; the id of a user calendar raises
		// NotFoundCalendarException.
		Calendar calendar = getCompanyCalendarEntity(calendarId);
		copy(model, calendar);
		return toModel(calendar, new CompanyCalendarModel());
	}

	@Transactional(readOnly = true)
	public List<CompanyCalendarModel> getCompanyCalendars(Long companyId) {
		return toModels(calendarRepository.findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(companyId, Calendar.Type.COMPANY),
				CompanyCalendarModel::new);
	}

	/** Puts the company calendars of the company in the order of the ids. */
	public void changeSort(Long companyId, IdsModel idsModel) {
		// Checks that the first id is a company calendar of this company, and an empty list fails
		// at get(0). reorder then requires the ids to be exactly the company's calendars.
		getCompanyCalendarEntity(companyId, idsModel.getIds().get(0));
		reorder(calendarRepository.findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(companyId, Calendar.Type.COMPANY), Calendar::getId,
				Calendar::setSortOrder, idsModel.getIds());
	}

	public void remove(Long companyId, IdsModel idsModel) {
		for (Long calendarId : idsModel.getIds()) {
			// Each id is checked against the company before its calendar is removed; a failing id
			// stops the loop.
			remove(getCompanyCalendarEntity(companyId, calendarId));
		}
	}

	/** Deletes the calendar with its events and follows. */
	public void remove(Calendar calendar) {
		// Events and follow links are deleted before the calendar, so none of them is left holding
		// the id of a calendar that no longer exists.
		eventWebService.removeEvents(calendar.getId());
		followLinkRepository.deleteByCalendarId(calendar.getId());
		calendarRepository.delete(calendar);
	}

	// ---- shared with the other calendar services ----

	/** The user's default calendar, made when he has none. */
	public Calendar getDefaultCalendar(Long userId) {
		List<Calendar> calendars = calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(userId);
		for (Calendar calendar : calendars) {
			// The first calendar flagged default in sort order wins.
			if (calendar.isDefaultFlag()) {
				return calendar;
			}
		}
		Calendar calendar = new Calendar();
		// getUser throws for an unknown user, so no calendar is made for one.
		calendar.setCompanyId(getUser(userId).getCompanyId());
		calendar.setOwnerId(userId);
		calendar.setName(DEFAULT_NAME);
		calendar.setDefaultFlag(true);
		// A new default goes after the user's existing calendars: with two calendars it gets order
		// 2.
		calendar.setSortOrder(calendars.size());
		return calendarRepository.save(calendar);
	}

	public Calendar getCalendar(Long calendarId) {
		Calendar calendar = calendarId == null ? null : calendarRepository.findOne(calendarId);
		if (calendar == null) {
			throw new NotFoundCalendarException("no calendar " + calendarId);
		}
		return calendar;
	}

	/** His own, his company's, and those whose owner accepted his follow. */
	public boolean canRead(Long userId, Calendar calendar) {
		// Write access implies read access.
		if (canWrite(userId, calendar)) {
			return true;
		}
		FollowLink link = followLinkRepository.findByCalendarIdAndFollowerId(calendar.getId(), userId);
		// Only an accepted follow grants reading; a pending or blocked link gives false.
		return link != null && link.getState() == FollowLink.State.ACCEPT;
	}

	/** His own, and his company's. */
	public boolean canWrite(Long userId, Calendar calendar) {
		if (calendar.getType() == Calendar.Type.COMPANY) {
			User user = userService.get(userId);
			// An unknown user gets false. A company calendar of company 3 is writable by any user
			// whose company id is 3.
			return user != null && calendar.getCompanyId().equals(user.getCompanyId());
		}
		// A user calendar is writable only by its owner, not by colleagues.
		return userId.equals(calendar.getOwnerId());
	}

	/** The ids of the calendars the user reads (never empty, so that it can go into a query). */
	public List<Long> getReadableCalendarIds(Long userId) {
		List<Long> ids = getOwnCalendarIds(userId);
		calendarRepository.findByCompanyIdAndTypeOrderBySortOrderAscIdAsc(getUser(userId).getCompanyId(), Calendar.Type.COMPANY)
				.forEach(calendar -> ids.add(calendar.getId()));
		// Follows that are pending or blocked add nothing.
		followLinkRepository.findByFollowerIdAndState(userId, FollowLink.State.ACCEPT).forEach(link -> ids.add(link.getCalendarId()));
		return ids;
	}

	/** The ids of the user's own calendars, -1 among them. */
	public List<Long> getOwnCalendarIds(Long userId) {
		List<Long> ids = calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(userId).stream().map(Calendar::getId).collect(Collectors.toList());
		// The extra id keeps the list non-empty for a user who owns no calendar;
		// getReadableCalendarIds then appends to this same list.
		ids.add(-1L);
		return ids;
	}

	public User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundUserException("no user " + userId);
		}
		return user;
	}

	public SimpleUserModel toUserModel(Long userId) {
		User user = userService.get(userId);
		// An unknown user still yields a model holding the id with null, so a listing does not
		// fail on it.
		return user == null ? new SimpleUserModel(userId, null) : new SimpleUserModel(user);
	}

	public <T extends CalendarModel> T toModel(Calendar calendar, T model) {
		model.setId(calendar.getId());
		model.setName(calendar.getName());
		model.setColor(calendar.getColor());
		model.setDescription(calendar.getDescription());
		model.setType(calendar.getType().name());
		model.setDefaultCalendar(calendar.isDefaultFlag());
		model.setSortOrder(calendar.getSortOrder());
		// A calendar with no owner, as company calendars are made here, gets a null owner.
		model.setOwner(calendar.getOwnerId() == null ? null : toUserModel(calendar.getOwnerId()));
		return model;
	}

	/**
	 * The supplier gives a fresh model for each calendar, which lets CalendarModel and
	 * CompanyCalendarModel lists share this code.
	 */
	private <T extends CalendarModel> List<T> toModels(List<Calendar> calendars, Supplier<T> model) {
		return calendars.stream().map(calendar -> toModel(calendar, model.get())).collect(Collectors.toList());
	}

	private Calendar getWritable(Long actorId, Long calendarId) {
		Calendar calendar = getCalendar(calendarId);
		if (!canWrite(actorId, calendar)) {
			throw new CalendarAuthorizationException("the calendar is not the user's: " + calendarId);
		}
		return calendar;
	}

	private Calendar getCompanyCalendarEntity(Long calendarId) {
		Calendar calendar = getCalendar(calendarId);
		if (calendar.getType() != Calendar.Type.COMPANY) {
			throw new NotFoundCalendarException("no company calendar " + calendarId);
		}
		return calendar;
	}

	private Calendar getCompanyCalendarEntity(Long companyId, Long calendarId) {
		Calendar calendar = getCompanyCalendarEntity(calendarId);
		// A company calendar of another company is reported like a missing one.
		if (!calendar.getCompanyId().equals(companyId)) {
			throw new NotFoundCalendarException("no company calendar " + calendarId);
		}
		return calendar;
	}

	private static void copy(CalendarModel model, Calendar calendar) {
		calendar.setName(model.getName());
		calendar.setColor(model.getColor());
		calendar.setDescription(model.getDescription());
		// updatedAt is set on each copy, whether for a create or an update.
		calendar.setUpdatedAt(new Date());
	}

	/** The items in the order of the ids, which must name each of them once; each gets its new place. */
	public static <T> List<T> reorder(List<T> items, Function<T, Long> id, ObjIntConsumer<T> place, List<Long> ids) {
		List<Long> current = items.stream().map(id).collect(Collectors.toList());
		// Equal size together with equal sets means each current id appears exactly once. For
		// current ids [5, 7, 9], [9, 5, 7] passes, while [5, 5, 7] (same size, set {5, 7}) and [5,
		// 7] fail.
		if (ids == null || ids.size() != current.size() || !new HashSet<>(ids).equals(new HashSet<>(current))) {
			throw new InvalidMoveSequenceException("the ids are not those of the list: " + ids);
		}
		// Each id is mapped back to its item through its index in current: ids [9, 5, 7] over
		// items A(5), B(7), C(9) give C, A, B.
		List<T> ordered = ids.stream().map(itemId -> items.get(current.indexOf(itemId))).collect(Collectors.toList());
		for (int i = 0; i < ordered.size(); i++) {
			// Sort orders are rewritten as 0..n-1, so C, A, B get 0, 1, 2 whatever they held
			// before.
			place.accept(ordered.get(i), i);
		}
		return ordered;
	}

	/** Puts the item at the position of the list (0 first) and numbers the list anew. */
	public static <T> void moveTo(List<T> items, T item, int position, ObjIntConsumer<T> place) {
		// position is checked against the list with the item still in it, so the valid places are
		// 0..n-1.
		if (position < 0 || position >= items.size()) {
			throw new InvalidMoveSequenceException("no such place: " + position);
		}
		// Removing before inserting puts the item exactly at position in the final list: for A, B,
		// C, moving A to 2 gives B, C, A.
		items.remove(item);
		items.add(position, item);
		for (int i = 0; i < items.size(); i++) {
			// Renumbering the whole list also closes any gaps in the old orders.
			place.accept(items.get(i), i);
		}
	}
}
