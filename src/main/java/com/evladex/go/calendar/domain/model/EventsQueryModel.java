package com.evladex.go.calendar.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event search: the words to find (in summaries, places, descriptions), the page, and who
 * searches.
 */
@Getter
@Setter
@NoArgsConstructor
public class EventsQueryModel {

	private Long userId;

	private String keyword;

	private int page;

	private int offset = 20;
}
