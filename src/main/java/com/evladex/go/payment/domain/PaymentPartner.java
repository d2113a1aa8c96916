/*
 * Maps one row of go_payment_partners: the contact details of the partner a company buys through.
 */
package com.evladex.go.payment.domain;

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
 * The partner (reseller) a company buys the service from and pays through.
 */
@Entity
@Table(name = "go_payment_partners")
@Getter
@Setter
@NoArgsConstructor
public class PaymentPartner {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique, so each company has at most one partner, which lets findByCompanyId return a single
	 * row.
	 */
	@Column(unique = true, nullable = false)
	private Long companyId;

	private String name;

	private String phone;

	private String email;

	private String homepage;
}
