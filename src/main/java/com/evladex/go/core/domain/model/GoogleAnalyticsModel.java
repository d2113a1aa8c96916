package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's Google Analytics tracking id.
 */
@Getter
@Setter
@NoArgsConstructor
public class GoogleAnalyticsModel {

	private Long companyId;

	private String trackingId;
}
