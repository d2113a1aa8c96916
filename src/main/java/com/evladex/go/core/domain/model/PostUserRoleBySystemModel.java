package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A system admin makes a user an admin (or changes his admin settings): the role and the admin
 * console's settings for him.
 */
@Getter
@Setter
@NoArgsConstructor
public class PostUserRoleBySystemModel {

	private Long userId;

	/** ROLE_SYSTEM_ADMIN or ROLE_DOMAIN_ADMIN. */
	private String roleName;

	/** The admin console page he lands on; the default one when null. */
	private String pageBase;

	/** His admin session timeout in minutes; 0 means the default. */
	private Integer admTimeout;
}
