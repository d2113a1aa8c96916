package com.evladex.go.works.domain.model;

import com.evladex.go.works.component.solr.FacetOptions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * What a data table shows: calculateCid aggregated by aggMethod per value of standardCid, rowCount
 * rows in direction of their values.
 */
@Getter
@Builder
@AllArgsConstructor
public class AppletDataTableQueryModel {

	private final String wq;

	private final String standardCid;

	private final String calculateCid;

	private final FacetOptions.RangeOption rangeOption;

	private final FacetOptions.AggregationMethod aggMethod;

	private final FacetOptions.SortDirection direction;

	private final int rowCount;
}
