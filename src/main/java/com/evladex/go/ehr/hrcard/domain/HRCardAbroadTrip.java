package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A trip abroad the user made for the company.
 */
@Entity
@Table(name = "go_hrcard_abroad_trips")
@Getter
@Setter
@NoArgsConstructor
public class HRCardAbroadTrip extends HRCardData {

	private String country;

	private String purpose;

	private String startDate;

	private String endDate;
}
