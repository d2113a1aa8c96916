package com.evladex.go.oauth.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The RSA key pair of a company: user tokens of the company are signed with its private key and
 * checked with its public key (Base64, X.509 and PKCS#8).
 */
@Entity
@Table(name = "go_company_cert_keys")
@Getter
@Setter
@NoArgsConstructor
public class CompanyCertKey {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private Long companyId;

	@Column(nullable = false, length = 4000)
	private String publicKey;

	@JsonIgnore
	@Column(nullable = false, length = 4000)
	private String privateKey;
}
