package com.evladex.go.core.domain.model;

import com.evladex.go.core.service.CompanyConfigManager;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The state of a site's service (e.g. mobile), and whether that means it is on.
 */
@Getter
@Setter
@NoArgsConstructor
public class SiteConfigStateModel {

	private CompanyConfigManager.ServiceState state;
	private boolean on;

	public SiteConfigStateModel(CompanyConfigManager.ServiceState state) {
		this.state = state;
		this.on = state == CompanyConfigManager.ServiceState.ON;
	}
}
