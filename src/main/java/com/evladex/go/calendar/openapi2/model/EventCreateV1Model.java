package com.evladex.go.calendar.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An event as written; its times are local times of the server, as "yyyy-MM-dd HH:mm".
 */
@Getter
@Setter
@NoArgsConstructor
public class EventCreateV1Model {

	private String summary;

	private String location;

	private String description;

	@ApiModelProperty(example = "2021-06-01 09:00")
	private String startTime;

	@ApiModelProperty(example = "2021-06-01 10:00")
	private String endTime;

	private boolean allDay;

	@ApiModelProperty(value = "iCalendar RRULE", example = "FREQ=WEEKLY;COUNT=4")
	private String recurrence;

	private List<Long> attendeeIds = new ArrayList<>();
}
