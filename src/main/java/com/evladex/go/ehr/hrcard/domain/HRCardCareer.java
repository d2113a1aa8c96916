/*
 * One previous job on a user's HR card, kept in its own table, with its id and user id inherited
 * from HRCardData.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A job the user held before.
 */
@Entity
@Table(name = "go_hrcard_careers")
@Getter
@Setter
@NoArgsConstructor
public class HRCardCareer extends HRCardData {

	private String company;

	private String positionName;

	private String task;

	/**
	 * Start and end dates are plain strings; nothing here parses them or checks their order.
	 */
	private String startDate;

	private String endDate;

	private String leaveReason;
}
