package com.evladex.go.doas.domain.model;

import lombok.Getter;

/**
 * The partner (alliance) system asked for a company's data: its org chart goes to it.
 */
@Getter
public class AllianceSystemSyncEvent {

	private final String siteUrl;

	private final Long companyId;

	public AllianceSystemSyncEvent(String siteUrl, Long companyId) {
		this.siteUrl = siteUrl;
		this.companyId = companyId;
	}
}
