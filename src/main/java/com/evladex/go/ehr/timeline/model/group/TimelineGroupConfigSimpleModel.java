package com.evladex.go.ehr.timeline.model.group;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The clock-in settings the mobile app needs for its user: whether timeline records are limited to
 * allowed addresses, and those addresses (an address or a prefix ending with '*').
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineGroupConfigSimpleModel {

	private boolean accessIpUse;

	private List<String> accessIps = new ArrayList<>();
}
