package com.evladex.go.ehr.timeline.openapi2.model;

import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's month of the timeline as the Open API answers it.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineMonthV1Model extends TimelineMonthModel {
}
