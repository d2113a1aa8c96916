/*
 * Feeds the "calendar" collection of the search index: getCollection and loadDocuments are the
 * IndexImportService overrides used for bulk import, while indexEvent and removeEvent keep single
 * entries current. Only NORMAL events are written, each keyed by its id and creation time.
 */
package com.evladex.go.calendar.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.repository.EventRepository;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.service.IndexImportService;

/**
 * The calendar collection of the search index: one entry per event (not the holidays), with its
 * calendar and company as keys and its summary, place and description as text.
 */
@Service
public class CalendarIndexImportService extends IndexImportService {

	public static final String COLLECTION = "calendar";

	@Autowired
	private EventRepository eventRepository;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		// An open bound becomes the whole range: a null from becomes the epoch and a null to
		// becomes the largest Date; the page is ordered by id.
		return eventRepository.findByCreatedAtBetweenAndTypeOrderByIdAsc(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to,
				Event.Type.NORMAL, pageable).stream().map(CalendarIndexImportService::toDocument).collect(Collectors.toList());
	}

	/** Writes the event's entry anew. */
	public void indexEvent(Event event) {
		// Events of other types, such as holidays and anniversaries, are skipped, and an entry
		// saved earlier for the event is not deleted here.
		if (event.getType() == Event.Type.NORMAL) {
			searchIndex.save(COLLECTION, toDocument(event));
		}
	}

	public void removeEvent(Long eventId) {
		// Deletes by id whatever the event's type.
		searchIndex.deleteById(COLLECTION, eventId);
	}

	private static SearchDocument toDocument(Event event) {
		return new SearchDocument(event.getId(), event.getCreatedAt()).key("calendarId", event.getCalendarId())
				.key("companyId", event.getCompanyId()).text("summary", event.getSummary()).text("location", event.getLocation())
				.text("description", event.getDescription());
	}
}
