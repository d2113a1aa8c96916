package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in short: who he is, and the state of his account.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserBaseModel {

	private Long id;

	private Long companyId;

	private String loginId;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	/** Path or URL of the profile picture. */
	private String thumbnail;

	/** "online", "stop", "sleep" or "deleted". */
	private String status;
}
