package com.evladex.go.task.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A step of an issue type's workflow between two statuses, done by a task's creator, assignees and
 * approvers; an approval only by its approvers (if it has any).
 */
@Entity
@Table(name = "go_task_transitions")
@Getter
@Setter
@NoArgsConstructor
public class TaskTransition {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long issueTypeId;

	private String name;

	private Long fromStatusId;

	private Long toStatusId;

	private boolean approval;
}
