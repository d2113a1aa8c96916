/*
 * Transfer form of a company workplace: its id, name and address.
 */
package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A workplace of the company.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineWorkPlaceModel {

	private Long id;
	private String name;
	private String address;
}
