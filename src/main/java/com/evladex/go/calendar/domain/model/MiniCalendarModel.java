package com.evladex.go.calendar.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A month of the user's events, day by day, with the weeks around it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MiniCalendarModel {

	private int year;

	private int month;

	private List<DailyEventsModel> days;
}
