/*
 * JPA entity for go_task_comments rows, linked to its activity only by the plain id activityId.
 * Its content is limited to 4000 characters by the column length.
 */
package com.evladex.go.task.domain;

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

/** A comment on an activity. */
@Entity
@Table(name = "go_task_comments")
@Getter
@Setter
@NoArgsConstructor
public class TaskComment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long activityId;

	private Long thread;

	@Column(length = 4000)
	private String content;

	private Long creatorId;

	/**
	 * Both timestamps take the construction time as their default.
	 */
	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
