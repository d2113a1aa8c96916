/*
 * Keeps the signed-in user in the session as a serializable snapshot built field by field from
 * SharedAttributes; unlike SessionUserModel it also holds the mail host and IMAP arguments and has
 * no time zone.
 */
package com.evladex.go.core.domain.model;

import java.io.Serializable;
import java.util.Date;

import com.evladex.go.session.SharedAttributes;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The signed-in user as the session keeps it.
 */
@Getter
@Setter
@NoArgsConstructor
public class SessionUser implements Serializable {

	/**
	 * Fixed so sessions serialized earlier still deserialize after compatible field changes,
	 * instead of failing on an id the runtime would otherwise compute from the class.
	 */
	private static final long serialVersionUID = 1L;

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
	private String mailHost;
	private String imapArgs;

	/**
	 * Copies all eighteen fields one to one; a field added to this class must be added here too,
	 * or it stays at its default in every session.
	 */
	public SessionUser(SharedAttributes attributes) {
		this.id = attributes.getId();
		this.name = attributes.getName();
		this.email = attributes.getEmail();
		this.loginId = attributes.getLoginId();
		this.employeeNumber = attributes.getEmployeeNumber();
		this.position = attributes.getPosition();
		this.thumbnail = attributes.getThumbnail();
		this.companyId = attributes.getCompanyId();
		this.companyName = attributes.getCompanyName();
		this.domainName = attributes.getDomainName();
		this.locale = attributes.getLocale();
		this.lastLoginedAt = attributes.getLastLoginedAt();
		this.siteAdmin = attributes.isSiteAdmin();
		this.systemAdmin = attributes.isSystemAdmin();
		this.useOrg = attributes.isUseOrg();
		this.accountStatusDormant = attributes.isAccountStatusDormant();
		this.mailHost = attributes.getMailHost();
		this.imapArgs = attributes.getImapArgs();
	}
}
