package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The certificate a user registered for certificate sign-in.
 */
@Entity
@Table(name = "go_cert_users")
@Getter
@Setter
@NoArgsConstructor
public class CertUser {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String subjectDn;

	private String serialNumber;

	private Date expiredAt;

	/** The user must sign in with a certificate (where the company's certificate sign-in is on). */
	private boolean useCert;
}
