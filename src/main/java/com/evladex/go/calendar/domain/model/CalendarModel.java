package com.evladex.go.calendar.domain.model;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A calendar as shown and as written: for a move, its id and its new place (sortOrder).
 */
@Getter
@Setter
@NoArgsConstructor
public class CalendarModel {

	private Long id;

	private String name;

	private String color;

	private String description;

	/** USER or COMPANY. */
	private String type;

	private boolean defaultCalendar;

	private int sortOrder;

	/** Whose calendar it is; null for a company calendar. */
	private SimpleUserModel owner;
}
