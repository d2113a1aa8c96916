package com.evladex.go.calendar.domain;

import java.util.Date;

import javax.persistence.Column;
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
 * A calendar: a user's own (his default one and those he adds), or a company calendar that every
 * user of the company reads. Colleagues read a user's calendar once he accepted their follow.
 */
@Entity
@Table(name = "go_calendars")
@Getter
@Setter
@NoArgsConstructor
public class Calendar {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/** The user whose calendar it is; null for a company calendar. */
	private Long ownerId;

	@Enumerated(EnumType.STRING)
	private Type type = Type.USER;

	private String name;

	private String color;

	@Column(length = 1000)
	private String description;

	/** The user's calendar that events without a calendar go to. */
	private boolean defaultFlag;

	private int sortOrder;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum Type {
		USER, COMPANY
	}
}
