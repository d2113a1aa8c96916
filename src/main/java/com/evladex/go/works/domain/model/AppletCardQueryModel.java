package com.evladex.go.works.domain.model;

import java.util.Date;

import com.evladex.go.works.component.solr.FacetOptions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * What a card aggregates: the field cid by method over the documents of q in the aggregation
 * range, and what it compares with.
 */
@Getter
@Builder
@AllArgsConstructor
public class AppletCardQueryModel {

	private final String cid;

	private final String title;

	private final int color;

	private final FacetOptions.AggregationMethod method;

	private final FacetOptions.AggRangeOption aggRangeOption;

	private final FacetOptions.CompareRangeOption compareRangeOption;

	private final Date aggStartDate;

	private final Date aggEndDate;

	private final Date compareStartDate;

	private final Date compareEndDate;

	private final String wq;
}
