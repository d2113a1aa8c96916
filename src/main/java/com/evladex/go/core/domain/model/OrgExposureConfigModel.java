package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a company shows its org chart to its users.
 */
@Getter
@Setter
@NoArgsConstructor
public class OrgExposureConfigModel {

	private boolean orgUse;
}
