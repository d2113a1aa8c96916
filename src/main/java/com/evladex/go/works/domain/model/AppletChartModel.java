package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A chart an applet offers: its documents counted by a field (cid) of a select or date type, or by
 * status.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletChartModel {

	private String cid;

	private String name;

	private String type;

	public AppletChartModel(String cid, String name, String type) {
		this.cid = cid;
		this.name = name;
		this.type = type;
	}
}
