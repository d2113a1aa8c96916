package com.evladex.go.ehr.timeline.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A status a company's users may set on the timeline.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineStatusV1Model {

	private Long id;

	private String name;
}
