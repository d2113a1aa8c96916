package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The details of a user's HR card (one a user).
 */
@Entity
@Table(name = "go_hrcard_details")
@Getter
@Setter
@NoArgsConstructor
public class HRCardDetail extends HRCardData {

	private String address;

	private String emergencyContact;

	private String bankAccount;
}
