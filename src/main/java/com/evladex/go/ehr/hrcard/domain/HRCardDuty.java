package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A duty the user held, from and to (yyyy-MM-dd).
 */
@Entity
@Table(name = "go_hrcard_duties")
@Getter
@Setter
@NoArgsConstructor
public class HRCardDuty extends HRCardData {

	private String duty;

	private String startDate;

	private String endDate;
}
