package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A work status the company's users may set on their timeline.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineStatusModel {

	private Long id;
	private String name;
	private boolean use = true;
	private int sortOrder;
}
