package com.evladex.go.sms.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A representative number registered for the company: messages are sent from one of these.
 */
@Entity
@Table(name = "go_sms_rep_numbers")
@Getter
@Setter
@NoArgsConstructor
public class SmsRepNumber {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String phoneNumber;

	private String description;

	/** Used when a message names no number. */
	private boolean defaultNumber;
}
