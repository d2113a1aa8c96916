package com.evladex.go.calendar.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event of a calendar, or a holiday or anniversary of a company (no calendar). A repeating one
 * holds its iCalendar RRULE; its instances are the dates the rule names from startTime on, less
 * the excluded dates.
 */
@Entity
@Table(name = "go_calendar_events")
@Getter
@Setter
@NoArgsConstructor
public class Event {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long calendarId;

	private Long companyId;

	@Enumerated(EnumType.STRING)
	private Type type = Type.NORMAL;

	private String summary;

	private String location;

	@Column(length = 4000)
	private String description;

	private Date startTime;

	private Date endTime;

	private boolean allDay;

	/** The iCalendar RRULE value (e.g. FREQ=WEEKLY;COUNT=4); null for a single event. */
	private String recurrence;

	/** Dates (yyyyMMdd) left out of a repeating event, separated by commas. */
	@Column(length = 4000)
	private String exDates;

	/** The iCalendar UID a CalDAV client gave it; null for events made otherwise. */
	private String uid;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_calendar_event_attendees", joinColumns = @JoinColumn(name = "eventId"))
	@Column(name = "userId")
	private List<Long> attendeeIds = new ArrayList<>();

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum Type {
		NORMAL, HOLIDAY, ANNIVERSARY
	}
}
