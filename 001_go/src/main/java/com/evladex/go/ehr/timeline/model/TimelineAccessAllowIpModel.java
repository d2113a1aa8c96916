package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address of a workplace: an address or a prefix ending with '*'.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowIpModel {

	private Long id;
	private Long workPlaceId;
	private String ip;
	private String description;
}
