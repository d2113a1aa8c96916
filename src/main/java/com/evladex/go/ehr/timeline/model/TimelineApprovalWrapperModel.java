package com.evladex.go.ehr.timeline.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Approvals of a user's days, and whether a change asked for is valid.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineApprovalWrapperModel {

	private boolean valid = true;
	private List<TimelineApprovalModel> approvals = new ArrayList<>();
}
