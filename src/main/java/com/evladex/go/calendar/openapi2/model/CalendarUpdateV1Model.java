package com.evladex.go.calendar.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A calendar as written: its name (required), colour and description.
 */
@Getter
@Setter
@NoArgsConstructor
public class CalendarUpdateV1Model {

	private String name;

	private String color;

	private String description;
}
