/*
 * One page of the company's users, each with his month summary, along with the month and the
 * paging details. The all-args constructor takes month, users and pageInfo, in that order.
 */
package com.evladex.go.ehr.timeline.model.stat;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.ehr.timeline.model.TimelineUserSummaryModel;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A page of the company's users, each with his month counted.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TimelineCompanyStatsModel {

	private String month;
	private List<TimelineUserSummaryModel> users = new ArrayList<>();
	private PageInfo pageInfo;
}
