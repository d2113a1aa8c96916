package com.evladex.go.core.domain;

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
 * A notice. A front notice is shown on the login page while the current time lies in its period;
 * a company notice (companyId set) pops up for the company's users in its period while its state
 * is NORMAL, once per user or every time as its recurrence says.
 */
@Entity
@Table(name = "go_notices")
@Getter
@Setter
@NoArgsConstructor
public class Notice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String title;

	@Column(length = 4000)
	private String content;

	private boolean frontNotice;

	private Date startTime;

	private Date endTime;

	/** The company whose users see the notice; null for a system (front) notice. */
	private Long companyId;

	@Enumerated(EnumType.STRING)
	private State state = State.NORMAL;

	@Enumerated(EnumType.STRING)
	private Recurrence recurrence = Recurrence.ONCE;

	private Date createdAt = new Date();

	public enum State {
		/** Shown in its period. */
		NORMAL,
		/** Kept but not shown. */
		STOPPED
	}

	public enum Recurrence {
		/** Shown to each user until he has seen it once. */
		ONCE,
		/** Shown every time in its period. */
		ALWAYS
	}
}
