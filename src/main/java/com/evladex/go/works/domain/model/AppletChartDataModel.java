package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One group of a statistic (with its sub-group) and its aggregated value.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletChartDataModel {

	private String group;

	private String subGroup;

	private double value;

	public AppletChartDataModel(String group, String subGroup, double value) {
		this.group = group;
		this.subGroup = subGroup;
		this.value = value;
	}
}
