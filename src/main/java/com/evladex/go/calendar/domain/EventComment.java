package com.evladex.go.calendar.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment on an event; its files are attachments of owner type calendar.comment.
 */
@Entity
@Table(name = "go_calendar_event_comments")
@Getter
@Setter
@NoArgsConstructor
public class EventComment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long eventId;

	/** The comment this one replies to. */
	private Long thread;

	@Column(length = 4000)
	private String content;

	private Long writerId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
