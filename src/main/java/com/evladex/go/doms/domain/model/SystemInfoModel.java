package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The system as DOMS reads it: its uuid, version, install locale and how many sites and active
 * users it holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemInfoModel {

	private String systemUuid;

	private String version;

	private String installLocale;

	private long companyCount;

	private long activeUserCount;
}
