package com.evladex.go.calendar.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One change of an event: who made it and what it was (create, update, move, comment).
 */
@Entity
@Table(name = "go_calendar_event_logs")
@Getter
@Setter
@NoArgsConstructor
public class EventLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long eventId;

	private Long actorId;

	private String action;

	private Date createdAt = new Date();
}
