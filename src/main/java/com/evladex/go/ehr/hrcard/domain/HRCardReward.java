/*
 * JPA entity for the go_hrcard_rewards table: one reward or sanction row on a user's card, with
 * its date, type and content as strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A reward or a sanction the user got.
 */
@Entity
@Table(name = "go_hrcard_rewards")
@Getter
@Setter
@NoArgsConstructor
public class HRCardReward extends HRCardData {

	private String rewardDate;

	private String rewardType;

	private String content;
}
