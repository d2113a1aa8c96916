/*
 * Handles calendar event search for the logged-in user. Spring binds the request's query
 * parameters onto an EventsQueryModel, the controller sets the session user on it, and
 * CalendarSearcher returns one page of matching events.
 */
package com.evladex.go.calendar.controller.api;

import com.evladex.go.calendar.component.CalendarSearcher;
import com.evladex.go.calendar.domain.model.EventsQueryModel;
import com.evladex.go.calendar.domain.model.SearchEventModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CalendarSearchController extends ApiController {

	protected static final Logger logger = LoggerFactory.getLogger(CalendarSearchController.class);

	@Autowired
	private CalendarSearcher calendarSearcher;

	@RequestMapping(value = "/search/calendar", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SearchEventModel>> searchCalendar(EventsQueryModel model) {
		PageModel<SearchEventModel> searched;
		try {
			// Overwrites any userId bound from the request, so the search always runs for the
			// session user.
			model.setUserId(getSessionUserId());
			searched = calendarSearcher.search(model);
		} catch (Exception e) {
			logger.debug("CalendarSearch Exception: ", e);
			throw new BadRequestException(e);
		}
		return buildResponse(searched);
	}
}
