package com.evladex.go.ehr.timeline.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A clock-in or clock-out made now: the device's position (\"lat,lng\") when it has one, and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineHistoryV1Model {

	private String gps;

	private String reason;
}
