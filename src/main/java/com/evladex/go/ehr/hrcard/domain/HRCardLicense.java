/*
 * JPA entity for the go_hrcard_licenses table: one licence row on a user's card, with its name,
 * issuer and acquired date as strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A licence the user holds.
 */
@Entity
@Table(name = "go_hrcard_licenses")
@Getter
@Setter
@NoArgsConstructor
public class HRCardLicense extends HRCardData {

	private String name;

	private String issuer;

	private String acquiredDate;
}
