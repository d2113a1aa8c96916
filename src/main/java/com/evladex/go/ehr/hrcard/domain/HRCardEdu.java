/*
 * JPA entity for the go_hrcard_edus table: one training row on a user's card, with name,
 * institution and start and end dates kept as strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A training the user followed.
 */
@Entity
@Table(name = "go_hrcard_edus")
@Getter
@Setter
@NoArgsConstructor
public class HRCardEdu extends HRCardData {

	private String name;

	private String institution;

	private String startDate;

	private String endDate;
}
