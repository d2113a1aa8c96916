package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of a sign-in: who signed in, where to go next and what the user must still pass.
 */
@Getter
@Setter
@NoArgsConstructor
public class LoginResponse {

	private Long id;
	private String name;
	private String email;
	private Long companyId;
	private String locale;
	private String redirectUrl;
	private boolean passwordInitRequired;
	private boolean passwordExpired;
	private boolean otpRequired;
	private boolean certRequired;
	private boolean sleepingUser;
	private boolean siteAdmin;
	private boolean systemAdmin;
}
