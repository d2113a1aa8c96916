/*
 * One school entry on a user's HR card, kept in its own table, with its id and user id inherited
 * from HRCardData.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A school the user went to.
 */
@Entity
@Table(name = "go_hrcard_academics")
@Getter
@Setter
@NoArgsConstructor
public class HRCardAcademic extends HRCardData {

	private String school;

	private String major;

	private String degree;

	/**
	 * Kept as a plain string; nothing here parses or checks it as a date.
	 */
	private String graduateDate;
}
