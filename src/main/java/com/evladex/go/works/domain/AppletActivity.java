package com.evladex.go.works.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What was written on or done to a document: an activity, a comment on an activity (parentId), or
 * a log line of a change (content: the action, e.g. "status", and its detail).
 */
@Entity
@Table(name = "go_works_activities", indexes = @Index(name = "ix_works_activities_doc", columnList = "docId"))
@Getter
@Setter
@NoArgsConstructor
public class AppletActivity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long appletId;

	private Long docId;

	@Enumerated(EnumType.STRING)
	private Type type;

	/** The activity a comment is on. */
	private Long parentId;

	/** For a log line: the sub-form the change came through (null: the main form). */
	private Long formId;

	@Column(length = 4000)
	private String content;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum Type {
		ACTIVITY, COMMENT, LOG
	}
}
