package com.evladex.go.calendar.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event, or one instance of a repeating event: then its id is the event's id, "_" and the
 * instance's date (yyyyMMdd), and its times are the instance's. As a request, attendees need only
 * their ids.
 */
@Getter
@Setter
@NoArgsConstructor
public class EventModel {

	private String id;

	private Long calendarId;

	/** NORMAL, HOLIDAY or ANNIVERSARY. */
	private String type;

	private String summary;

	private String location;

	private String description;

	private Date startTime;

	private Date endTime;

	private boolean allDay;

	/** The iCalendar RRULE of a repeating event, e.g. FREQ=WEEKLY;COUNT=4. */
	private String recurrence;

	private List<SimpleUserModel> attendees = new ArrayList<>();

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;
}
