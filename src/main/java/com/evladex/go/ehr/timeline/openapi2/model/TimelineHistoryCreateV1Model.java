package com.evladex.go.ehr.timeline.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A status (a company status by id) set now.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineHistoryCreateV1Model extends TimelineHistoryV1Model {

	private Long statusId;
}
