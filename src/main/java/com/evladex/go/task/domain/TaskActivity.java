/*
 * JPA entity for go_task_activities rows. It points to its task only by the plain id taskId, not
 * by a mapped relation. Its content is limited to 4000 characters by the column length.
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

/** Work done on a task, told by its writer, with files and comments. */
@Entity
@Table(name = "go_task_activities")
@Getter
@Setter
@NoArgsConstructor
public class TaskActivity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long taskId;

	@Column(length = 4000)
	private String content;

	private Long creatorId;

	/**
	 * createdAt and updatedAt both default to the time the object is constructed.
	 */
	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
