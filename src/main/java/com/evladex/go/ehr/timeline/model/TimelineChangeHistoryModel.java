package com.evladex.go.ehr.timeline.model;

import com.evladex.go.core.domain.model.ActionLogModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change made to a user's timeline: of which day, and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineChangeHistoryModel extends ActionLogModel {

	private String baseDate;
	private String reason;
}
