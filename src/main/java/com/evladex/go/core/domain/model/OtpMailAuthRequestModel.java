package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The mail address an admin asks OTP mails to go to.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpMailAuthRequestModel {

	private String email;
}
