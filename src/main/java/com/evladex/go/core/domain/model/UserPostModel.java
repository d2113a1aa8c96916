package com.evladex.go.core.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as an admin creates or changes him: the profile (with the password), his codes,
 * departments and mail settings. In a change, what is sent as null stays as it is; an empty list
 * clears.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserPostModel extends UserProfileModel {

	/** The POSITION code. */
	private Long positionId;

	/** The GRADE code. */
	private Long gradeId;

	/** USERGROUP codes. */
	private List<Long> userGroupIds;

	/** The departments he belongs to; the first one is his representative department. */
	private List<Long> deptIds;

	/** The mail server's group (by name) his mail account belongs to. */
	private String mailGroup;

	/** More addresses (ids or addresses at the company's domains) whose mail reaches him. */
	private List<String> alternateEmails;
}
