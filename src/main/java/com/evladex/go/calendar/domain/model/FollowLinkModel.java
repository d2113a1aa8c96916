package com.evladex.go.calendar.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A follow of a calendar: a feed of the follower, a follower of the owner. As a feed change, its
 * id and colour.
 */
@Getter
@Setter
@NoArgsConstructor
public class FollowLinkModel {

	private Long id;

	private Long calendarId;

	private String calendarName;

	private SimpleUserModel owner;

	private SimpleUserModel follower;

	/** WAIT, ACCEPT or BLOCK. */
	private String state;

	private String color;

	private int sortOrder;

	private Date settingDate;
}
