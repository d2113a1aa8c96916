package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The signed-in user as the client starts with: who he is, his company, roles and time zone.
 */
@Getter
@Setter
@NoArgsConstructor
public class SessionUserModel {

	private Long id;

	private String name;

	private String email;

	private String loginId;

	private String employeeNumber;

	private String position;

	private String thumbnail;

	private Long companyId;

	private String companyName;

	private String domainName;

	private String locale;

	private Date lastLoginedAt;

	private boolean siteAdmin;

	private boolean systemAdmin;

	private boolean useOrg;

	private boolean accountStatusDormant;

	private TimeZoneModel timeZone;
}
