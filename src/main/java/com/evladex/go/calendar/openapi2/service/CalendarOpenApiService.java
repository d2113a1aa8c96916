/*
 * Maps OpenAPI calendar requests onto CalendarWebService after checking who may act. Each method
 * first resolves the requester; changes to an existing calendar also load it and check ownership
 * for user calendars, or site admin of the calendar's company for company ones. Bodies pass
 * through toModel, which rejects a blank name, and results come back through toV1Model; both copy
 * same-named bean properties.
 */
package com.evladex.go.calendar.openapi2.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.model.CalendarModel;
import com.evladex.go.calendar.domain.model.CompanyCalendarModel;
import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.openapi2.model.CalendarUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.CalendarV1Model;
import com.evladex.go.calendar.openapi2.model.CompanyCalendarUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.CompanyCalendarV1Model;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;

import lombok.RequiredArgsConstructor;

/**
 * Calendars through the OpenAPI: the requester's own ones, and his company's, which its site
 * admin keeps.
 */
@Service
@Transactional
@RequiredArgsConstructor
public class CalendarOpenApiService {

	private final CalendarWebService calendarWebService;
	private final OpenApiRequesterService requesterService;

	/** The requester's calendars and his company's. */
	public List<CalendarV1Model> getCalendars(Long accountId) {
		User requester = requesterService.getRequester(accountId);
		// Own calendars come first, then the company's; copying into an ArrayList lets addAll work
		// whatever list Collectors.toList returns.
		List<CalendarV1Model> calendars = new ArrayList<>(toV1Models(calendarWebService.getList(accountId, accountId), CalendarV1Model::new));
		calendars.addAll(getCompanyCalendars(requester.getId()));
		return calendars;
	}

	public CalendarV1Model createCalendar(Long accountId, CalendarUpdateV1Model model) {
		requesterService.getRequester(accountId);
		// The name check in toModel throws before anything is created, and the id stays null for
		// the new calendar.
		return toV1Model(calendarWebService.create(accountId, toModel(null, model, new CalendarModel())), new CalendarV1Model());
	}

	public CalendarV1Model updateCalendar(Long accountId, Long calendarId, CalendarUpdateV1Model model) {
		// Ownership is checked before the change, so a calendar of someone else is refused without
		// being touched.
		getOwnCalendar(accountId, calendarId);
		return toV1Model(calendarWebService.update(accountId, toModel(calendarId, model, new CalendarModel())), new CalendarV1Model());
	}

	public void deleteCalendar(Long accountId, Long calendarId) {
		getOwnCalendar(accountId, calendarId);
		calendarWebService.delete(accountId, calendarId);
	}

	public List<CompanyCalendarV1Model> getCompanyCalendars(Long accountId) {
		return toV1Models(calendarWebService.getCompanyCalendars(requesterService.getRequester(accountId).getCompanyId()), CompanyCalendarV1Model::new);
	}

	public CompanyCalendarV1Model createCompanyCalendar(Long accountId, CompanyCalendarUpdateV1Model model) {
		User requester = requesterService.getRequester(accountId);
		// The site admin check and the new calendar both use the requester's own company.
		requesterService.checkSiteAdmin(accountId, requester.getCompanyId());
		return toV1Model(calendarWebService.createByCompany(requester.getCompanyId(), toModel(null, model, new CompanyCalendarModel())),
				new CompanyCalendarV1Model());
	}

	public CompanyCalendarV1Model updateCompanyCalendar(Long accountId, Long calendarId, CompanyCalendarUpdateV1Model model) {
		checkCompanyAdmin(accountId, calendarId);
		return toV1Model(calendarWebService.updateCompanyCalendar(calendarId, toModel(calendarId, model, new CompanyCalendarModel())),
				new CompanyCalendarV1Model());
	}

	public void deleteCompanyCalendar(Long accountId, Long calendarId) {
		checkCompanyAdmin(accountId, calendarId);
		calendarWebService.remove(calendarWebService.getCalendar(calendarId));
	}

	private void getOwnCalendar(Long accountId, Long calendarId) {
		requesterService.getRequester(accountId);
		// The account id is compared with ownerId, so a calendar with no owner, such as a company
		// one, never matches and is refused.
		if (!accountId.equals(calendarWebService.getCalendar(calendarId).getOwnerId())) {
			throw new CalendarAuthorizationException("not a calendar of the requester: " + calendarId);
		}
	}

	private void checkCompanyAdmin(Long accountId, Long calendarId) {
		Calendar calendar = calendarWebService.getCalendar(calendarId);
		// Only COMPANY calendars pass, and admin rights are then checked against the company that
		// holds the calendar, not the requester's.
		if (calendar.getType() != Calendar.Type.COMPANY) {
			throw new CalendarAuthorizationException("not a company calendar: " + calendarId);
		}
		requesterService.checkSiteAdmin(accountId, calendar.getCompanyId());
	}

	private static <T extends CalendarModel> T toModel(Long calendarId, CalendarUpdateV1Model v1Model, T model) {
		if (v1Model.getName() == null || v1Model.getName().trim().isEmpty()) {
			throw new IllegalArgumentException("a calendar needs a name");
		}
		// The copy sets name, color and description; the id is set after it, from the path on
		// update and null on create.
		BeanUtils.copyProperties(v1Model, model);
		model.setId(calendarId);
		return model;
	}

	private static <T extends CalendarV1Model> T toV1Model(CalendarModel model, T v1Model) {
		// Copies id, name, color, description, type and defaultCalendar; owner and sortOrder have
		// no V1 property and are dropped.
		BeanUtils.copyProperties(model, v1Model);
		return v1Model;
	}

	private static <T extends CalendarV1Model> List<T> toV1Models(List<? extends CalendarModel> models, Supplier<T> v1Model) {
		// The supplier gives each model its own target; one shared instance would leave every
		// entry the same object holding the last values.
		return models.stream().map(model -> toV1Model(model, v1Model.get())).collect(Collectors.toList());
	}
}
