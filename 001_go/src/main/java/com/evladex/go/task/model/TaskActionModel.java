package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A transition of a workflow, between statuses named: as a task's action, its id and name lead to toStatus. */
@Getter
@Setter
@NoArgsConstructor
public class TaskActionModel {

	private Long id;

	private String name;

	private String fromStatus;

	private String toStatus;

	private boolean approval;
}
