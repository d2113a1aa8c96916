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
 * Someone a document goes to beside its line: a reader or reference (a user, or a department's
 * members), a receiving department (its receiver as userId) or an official receiver (by name),
 * with the state of his part.
 */
@Entity
@Table(name = "go_appr_participants")
@Getter
@Setter
@NoArgsConstructor
public class ApprParticipant {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long documentId;

	@Enumerated(EnumType.STRING)
	private Type type;

	private Long userId;

	private Long deptId;

	private String name;

	@Enumerated(EnumType.STRING)
	private Status status;

	@Column(length = 4000)
	private String comment;

	private Date actedAt;

	public enum Type {
		READER, REFERENCE, RECEIVER, OFFICIAL
	}

	public enum Status {
		WAITING, RECEIVED, RETURNED, READ, APPROVED
	}
}
