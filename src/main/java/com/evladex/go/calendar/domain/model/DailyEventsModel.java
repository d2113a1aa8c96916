package com.evladex.go.calendar.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One day (yyyy-MM-dd) with the event instances that take place on it; holiday when one of the
 * company's holidays falls on it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DailyEventsModel {

	private String date;

	private boolean holiday;

	private List<EventModel> events = new ArrayList<>();

	public DailyEventsModel(String date) {
		this.date = date;
	}
}
