package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position of a workplace, with the radius (metres) around it.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowGpsModel {

	private Long id;
	private Long workPlaceId;
	private String name;
	private double latitude;
	private double longitude;
	private int radius;
}
