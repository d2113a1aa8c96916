package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A period of a calendar view: the date fields (cids) its events start and end on.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCalendarViewPeriodModel {

	private Long id;

	private String name;

	private String startCid;

	private String endCid;

	private String color;
}
