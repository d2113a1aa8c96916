package com.evladex.go.doas.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's link to the partner (alliance) system: whether its users sign in through it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceSystemConfigModel {

	private Long companyId;

	private boolean allianceSystemOn;
}
