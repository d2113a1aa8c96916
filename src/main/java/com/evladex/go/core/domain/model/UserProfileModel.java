package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a page shows of a user, and what a user sends to update his own profile.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserProfileModel extends UserBaseModel {

	/** URL of the small profile picture. */
	private String thumbSmall;

	private String locale;

	private String mobileNo;

	private String directTel;

	/** yyyy-MM-dd */
	private String birthday;

	private String job;

	private String location;

	private String selfInfo;

	/** The user's representative department. */
	private Long deptId;

	private String deptName;

	/** Never sent: cleared before a profile leaves the server. */
	private String password;

	public UserProfileModel(String name, String thumbSmall) {
		setName(name);
		this.thumbSmall = thumbSmall;
	}
}
