package com.evladex.go.ehr.timeline.openapi2.model;

import com.evladex.go.ehr.timeline.model.TimelineHistoryModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A record of the timeline as the Open API answers it.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineHistoryViewV1Model extends TimelineHistoryModel {
}
