package com.evladex.go.calendar.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event a search found, with its calendar's name.
 */
@Getter
@Setter
@NoArgsConstructor
public class SearchEventModel extends EventModel {

	private String calendarName;
}
