package com.evladex.go.core.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Counts of what is new for a user today, by name (e.g. "noticeCount").
 */
@Getter
@Setter
@NoArgsConstructor
public class TodayBadgeModel {

	private Map<String, Long> summaries = new LinkedHashMap<>();
}
