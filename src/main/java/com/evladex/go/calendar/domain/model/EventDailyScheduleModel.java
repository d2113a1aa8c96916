package com.evladex.go.calendar.domain.model;

import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's events of one day (those of his calendars and those he attends), to find a free time.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EventDailyScheduleModel {

	private SimpleUserModel user;

	private List<EventModel> events;
}
