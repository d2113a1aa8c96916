/*
 * Transfer form of a workplace beacon: its id, its workplace's id, a display name and its UUID.
 */
package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A beacon of a workplace.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowBeaconModel {

	private Long id;
	private Long workPlaceId;
	private String name;
	private String uuid;
}
