package com.evladex.go.oauth.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The user a token names, as OAuth clients read it.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthUserInfo {

	private Long id;

	private Long companyId;

	private String loginId;

	private String email;

	private String userName;

	private String thumbPath;

	private String locale;
}
