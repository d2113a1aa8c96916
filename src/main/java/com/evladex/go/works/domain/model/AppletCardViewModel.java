package com.evladex.go.works.domain.model;

import com.evladex.go.works.component.solr.FacetOptions;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A card: its aggregated value and the value it compares with.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCardViewModel {

	private String title;

	private int color;

	private FacetOptions.AggregationMethod method;

	private double value;

	private double compareValue;
}
