package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site's user licence as kept, beside its active users; exceeded when they are more.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserLicenseUpdateResponseModel {

	private String companyUuid;

	private long userLicense;

	private long activeUserCount;

	private boolean exceeded;

	public UserLicenseUpdateResponseModel(String companyUuid, long userLicense, long activeUserCount) {
		this.companyUuid = companyUuid;
		this.userLicense = userLicense;
		this.activeUserCount = activeUserCount;
		this.exceeded = activeUserCount > userLicense;
	}
}
