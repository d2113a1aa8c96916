package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a timeline client needs to know before a record: the address check, whether positions are recorded and checked, whether beacons are used, the approval form.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineExtensiveConfigModel {

	private boolean accessIpUse;
	private boolean recordGps;
	private boolean gpsCheck;
	private boolean beaconUse;
	private String apprFormCode;
}
