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
 * An action of an issue type's workflow: it moves a task from one status to another. An approval is
 * done by the task's approvers (by its creator and assignees when it has none); the others by its
 * creator, assignees and approvers.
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
