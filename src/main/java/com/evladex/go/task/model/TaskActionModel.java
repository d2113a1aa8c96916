package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A transition of a workflow between the statuses named. */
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
