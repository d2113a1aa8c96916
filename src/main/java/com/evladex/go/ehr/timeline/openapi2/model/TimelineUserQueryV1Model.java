package com.evladex.go.ehr.timeline.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whose month (the token's user when no userId) and which (yyyy-MM).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineUserQueryV1Model {

	private Long userId;

	private String baseDate;
}
