package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A link menu the partner (alliance) system puts in a company's menus: its name, the address it
 * opens, and whether it is used and shows on mobile.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceMenuConfigModel {

	private Long companyId;

	private String name;

	private String url;

	private boolean used = true;

	private boolean mobileUse;
}
