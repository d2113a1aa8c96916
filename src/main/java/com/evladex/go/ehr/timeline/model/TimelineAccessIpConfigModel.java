package com.evladex.go.ehr.timeline.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where timeline (work log) records may be made from: when on, only the allowed addresses (an address or a prefix ending with '*').
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineAccessIpConfigModel {

	private boolean use;

	private List<String> ips = new ArrayList<>();
}
