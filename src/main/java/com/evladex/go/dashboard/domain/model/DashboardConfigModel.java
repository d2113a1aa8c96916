package com.evladex.go.dashboard.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's dashboard settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class DashboardConfigModel {

	/** The company dashboard is shown. */
	private boolean companyDashboardUse;
	/** Users may make their own dashboards. */
	private boolean userDashboardCreate;
	private int maxDashboardCount;
}
