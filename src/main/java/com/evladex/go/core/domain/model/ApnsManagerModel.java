package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The APNs (Apple push) certificate the install pushes with; its password is only ever written.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApnsManagerModel {

	/** The certificate (.p12) as Base64. */
	private String certification;

	private String password;

	/** "production" or "development". */
	private String environment;

	private String fileName;

	private Date registeredAt;
}
