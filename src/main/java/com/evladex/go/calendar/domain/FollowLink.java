package com.evladex.go.calendar.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user following another's calendar: a feed to the follower, a follower to the calendar's owner.
 * The follower reads its events once the owner accepted; a blocked one reads nothing.
 */
@Entity
@Table(name = "go_calendar_follow_links")
@Getter
@Setter
@NoArgsConstructor
public class FollowLink {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long calendarId;

	/** The calendar's owner. */
	private Long ownerId;

	private Long followerId;

	@Enumerated(EnumType.STRING)
	private State state = State.WAIT;

	/** The colour the follower shows it in. */
	private String color;

	/** The place in the follower's feed list. */
	private int sortOrder;

	/** When the state was last set. */
	private Date settingDate = new Date();

	public enum State {
		WAIT, ACCEPT, BLOCK
	}
}
