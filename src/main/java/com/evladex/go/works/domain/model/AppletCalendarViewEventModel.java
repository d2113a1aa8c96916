package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as an event of a period.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCalendarViewEventModel {

	private Long docId;

	private Long periodId;

	private String title;

	private String start;

	private String end;

	private String color;
}
