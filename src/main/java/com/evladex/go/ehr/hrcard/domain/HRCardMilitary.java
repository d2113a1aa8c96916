/*
 * JPA entity for the go_hrcard_militaries table: the user's military service rows, with branch,
 * rank and start and end dates as strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The user's military service.
 */
@Entity
@Table(name = "go_hrcard_militaries")
@Getter
@Setter
@NoArgsConstructor
public class HRCardMilitary extends HRCardData {

	private String branch;

	private String militaryRank;

	private String startDate;

	private String endDate;
}
