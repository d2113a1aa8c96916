package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The user data a new password is checked against.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserPostModel {

	private String name;

	private String loginId;
}
