/*
 * Maps a user's admin record in go_domain_admins, whose AdminType ties it to a security role name
 * from Constants. lastLoginedAt is stored as a java.util.Date but set from a Joda DateTime.
 * getByRoleName maps a role name back to its type.
 */
package com.evladex.go.core.domain;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.joda.time.DateTime;

import com.evladex.go.core.constants.Constants;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The admin record of a user who administers a site (or the system), with the admin page it opens
 * on.
 */
@Entity
@Table(name = "go_domain_admins")
@Getter
@Setter
@NoArgsConstructor
public class DomainAdmin {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private Long companyId;

	@Enumerated(EnumType.STRING)
	private AdminType adminType;

	/** The admin console page the admin lands on. */
	private String pageBase;

	private Date lastLoginedAt;

	/**
	 * With this method present, Lombok generates no setter taking a Date, so callers pass a
	 * DateTime; null clears the date.
	 */
	public void setLastLoginedAt(DateTime lastLoginedAt) {
		this.lastLoginedAt = lastLoginedAt == null ? null : lastLoginedAt.toDate();
	}

	public enum AdminType {
		SYSTEM_ADMIN(Constants.ROLE_NAME_SYSTEM_ADMIN), DOMAIN_ADMIN(Constants.ROLE_NAME_DOMAIN_ADMIN);

		private final String roleName;

		AdminType(String roleName) {
			this.roleName = roleName;
		}

		public String getRoleName() {
			return roleName;
		}

		/**
		 * Compares exactly, case included; an unknown or null role name gives null.
		 */
		public static AdminType getByRoleName(String roleName) {
			return Arrays.stream(values()).filter(type -> type.roleName.equals(roleName)).findFirst().orElse(null);
		}
	}
}
