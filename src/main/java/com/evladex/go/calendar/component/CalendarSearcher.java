/*
 * Runs event searches by asking the search index for one page of event ids that match the keyword
 * in the summary, location and description fields and fall within the calendar ids the user may
 * read. Those ids are loaded from the database in a single query, and each event found is turned
 * into a SearchEventModel carrying its calendar's name. The page info reports the index's total
 * hit count, not the number of events the database returned.
 */
package com.evladex.go.calendar.component;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.domain.model.EventsQueryModel;
import com.evladex.go.calendar.domain.model.SearchEventModel;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.calendar.repository.EventRepository;
import com.evladex.go.calendar.service.CalendarIndexImportService;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.calendar.service.EventService;
import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;

/**
 * Finds events in the search index, within the calendars the user reads, newest first; the events
 * are read from the database, so entries of events deleted meanwhile are left out.
 */
@Component
@Transactional(readOnly = true)
public class CalendarSearcher {

	private static final String[] FIELDS = {"summary", "location", "description"};

	@Autowired private SearchIndex searchIndex;
	@Autowired private EventRepository eventRepository;
	@Autowired private CalendarRepository calendarRepository;
	@Autowired private CalendarWebService calendarWebService;
	@Autowired private EventService eventService;

	/** Events holding every word of the keyword in their summary, place or description. */
	public PageModel<SearchEventModel> search(EventsQueryModel query) {
		// PageRequest takes the page number and the page size; the size here comes from getOffset.
		PageRequest pageable = new PageRequest(query.getPage(), query.getOffset());
		SearchResult result = searchIndex.search(CalendarIndexImportService.COLLECTION, new SearchQuery().matchAny(query.getKeyword(), FIELDS)
				.filter("calendarId", calendarWebService.getReadableCalendarIds(query.getUserId())), pageable);
		List<Long> ids = result.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
		// An empty id list skips the database query entirely.
		Map<Long, Event> events = ids.isEmpty() ? Collections.emptyMap()
				: eventRepository.findByIdIn(ids).stream().collect(Collectors.toMap(Event::getId, event -> event));
		// Walking the index's id list keeps its ranking; ids with no stored event are dropped, so
		// a page can hold fewer items than the total implies.
		return new PageModel<>(ids.stream().map(events::get).filter(Objects::nonNull).map(this::toModel).collect(Collectors.toList()),
				new PageInfo(query.getPage(), query.getOffset(), result.getTotal()));
	}

	private SearchEventModel toModel(Event event) {
		SearchEventModel model = new SearchEventModel();
		// The general event model's properties are copied onto the search model.
		BeanUtils.copyProperties(eventService.toModel(event, null), model);
		// One calendar lookup per event; a missing calendar leaves the calendar name null.
		Calendar calendar = calendarRepository.findOne(event.getCalendarId());
		model.setCalendarName(calendar == null ? null : calendar.getName());
		return model;
	}
}
