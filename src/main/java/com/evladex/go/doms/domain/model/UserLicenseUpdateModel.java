package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The number of users a site (by its uuid) is licensed for.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserLicenseUpdateModel {

	private String companyUuid;

	private Long userLicense;
}
