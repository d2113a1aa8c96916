package com.evladex.go.calendar.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A calendar as read: a user's (USER) or the company's (COMPANY).
 */
@Getter
@Setter
@NoArgsConstructor
public class CalendarV1Model extends CalendarUpdateV1Model {

	private Long id;

	private String type;

	private boolean defaultCalendar;
}
