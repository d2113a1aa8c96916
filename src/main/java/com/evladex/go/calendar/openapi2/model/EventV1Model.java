package com.evladex.go.calendar.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event, or an instance of a repeating event (its id then ends in "_" and the date, yyyyMMdd).
 */
@Getter
@Setter
@NoArgsConstructor
public class EventV1Model extends EventCreateV1Model {

	private String id;

	private Long calendarId;

	private Long creatorId;
}
