package com.evladex.go.appr.domain;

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
 * One step of a document's approval line: who acts (in seq order), how, and how he acted.
 */
@Entity
@Table(name = "go_appr_activities")
@Getter
@Setter
@NoArgsConstructor
public class ApprActivity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long documentId;

	private int seq;

	@Enumerated(EnumType.STRING)
	private Type type;

	@Enumerated(EnumType.STRING)
	private Status status = Status.READY;

	private Long userId;

	private Long deptId;

	/** Who acted: the user, or his deputy. */
	private Long actorId;

	@Column(length = 4000)
	private String comment;

	private Date actedAt;

	/** Drafting, approving, agreeing and pre-reading. */
	public enum Type {
		DRAFT, APPROVAL, AGREEMENT, INSPECTION
	}

	/** READY waits for the steps before it; WAIT and HOLD are the turn. */
	public enum Status {
		READY, WAIT, HOLD, COMPLETE, RETURN
	}
}
