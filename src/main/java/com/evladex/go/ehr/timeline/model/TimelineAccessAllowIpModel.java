package com.evladex.go.ehr.timeline.model;

import com.evladex.go.ehr.attnd.domain.model.AttndAccessAllowIpModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address of a workplace: an address or a prefix ending with '*'.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessAllowIpModel extends AttndAccessAllowIpModel {

	private Long workPlaceId;
}
