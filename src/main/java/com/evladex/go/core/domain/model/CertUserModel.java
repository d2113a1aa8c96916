package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as the certificate sign-in page lists him: whether he must sign in with a certificate
 * and the certificate he registered.
 */
@Getter
@Setter
@NoArgsConstructor
public class CertUserModel {

	/** The user's id. */
	private Long id;

	private String name;

	private String loginId;

	private String email;

	private String position;

	/** He must sign in with a certificate. */
	private boolean useCert;

	/** He registered a certificate. */
	private boolean registered;

	private Date expiredAt;
}
