package com.evladex.go.doms.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * When a user of the site last signed in (null when nobody has).
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyLastLoginTimeModel {

	private Long companyId;

	private String uuid;

	private Date lastAccessTime;

	public CompanyLastLoginTimeModel(Long companyId, String uuid, Date lastAccessTime) {
		this.companyId = companyId;
		this.uuid = uuid;
		this.lastAccessTime = lastAccessTime;
	}
}
