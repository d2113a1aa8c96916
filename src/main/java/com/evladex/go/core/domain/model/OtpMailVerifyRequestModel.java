package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The code an admin read in the mail that proves the address.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpMailVerifyRequestModel {

	private String email;
	private String code;
}
